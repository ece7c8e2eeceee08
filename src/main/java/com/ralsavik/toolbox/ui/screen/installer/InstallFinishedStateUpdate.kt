/*
 * Clears installProgress and records the finished package name as lastInstalledPackage; a progress
 * that is not InstallProgress.Finished makes the cast throw.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.domain.repository.InstallProgress

internal class InstallFinishedStateUpdate(private val progress: InstallProgress) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(
        installProgress = null,
        lastInstalledPackage = (progress as InstallProgress.Finished).packageName
    )
}
