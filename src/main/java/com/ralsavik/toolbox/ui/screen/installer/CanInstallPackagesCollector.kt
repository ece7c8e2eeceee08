/*
 * Logs each emitted canInstallPackages value through DiagnosticLogger, then hands the model a
 * CanInstallStateUpdate carrying that value.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.util.DiagnosticLogger

import kotlinx.coroutines.flow.FlowCollector

internal class CanInstallPackagesCollector(private val model: InstallerViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        DiagnosticLogger.log("InstallerViewModel: canInstallPackages=$value")
        model.updateState(CanInstallStateUpdate(value))
    }
}
