/*
 * Returns a copy of the UI state with canInstallPackages set to the stored flag.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal class CanInstallStateUpdate(private val canInstall: Boolean) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(canInstallPackages = canInstall)
}
