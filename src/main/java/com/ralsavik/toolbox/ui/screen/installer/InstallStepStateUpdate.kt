/*
 * Stores the given progress as installProgress and leaves the rest of the state as it is.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.domain.repository.InstallProgress

internal class InstallStepStateUpdate(private val progress: InstallProgress) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(
        installProgress = progress
    )
}
