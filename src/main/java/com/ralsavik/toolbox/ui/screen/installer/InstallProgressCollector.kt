/*
 * Routes each install progress event to the model: Step replaces installProgress, while Finished
 * and Failed clear it and publish an InstallResult.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.domain.repository.InstallProgress

import kotlinx.coroutines.flow.FlowCollector

internal class InstallProgressCollector(private val model: InstallerViewModel) : FlowCollector<InstallProgress> {
    override suspend fun emit(value: InstallProgress) {
        when (value) {
            is InstallProgress.Step -> model.updateState(InstallStepStateUpdate(value))
            is InstallProgress.Finished -> {
                model.updateState(InstallFinishedStateUpdate(value))
                model._installResult.value = InstallResult.Success(value.packageName, value.packageName)
                // Runs only after the success is recorded in both state and result; a failed
                // install never reaches the OBB copy check.
                model.handleObbCopyIfNeeded()
            }
            is InstallProgress.Failed -> {
                model.updateState(InstallFailedStateUpdate(value))
                model._installResult.value = InstallResult.Failed(value.reason)
            }
        }
    }
}
