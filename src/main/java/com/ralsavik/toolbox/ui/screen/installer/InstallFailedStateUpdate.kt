/*
 * Clears installProgress and sets error to the failure reason; the progress must be
 * InstallProgress.Failed, or the cast throws.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.domain.repository.InstallProgress

internal class InstallFailedStateUpdate(private val progress: InstallProgress) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(
        installProgress = null,
        error = (progress as InstallProgress.Failed).reason
    )
}
