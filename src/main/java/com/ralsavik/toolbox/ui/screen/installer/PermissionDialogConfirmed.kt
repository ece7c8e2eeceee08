/*
 * Hides the permission dialog while leaving the pending permission action in place.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal object PermissionDialogConfirmed : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState =
        it.copy(showPermissionDialog = false)
}
