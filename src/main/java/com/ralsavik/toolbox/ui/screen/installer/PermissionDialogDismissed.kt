/*
 * Hides the permission dialog and drops the pending action, unlike the confirmed case.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal object PermissionDialogDismissed : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState =
        it.copy(showPermissionDialog = false, pendingPermissionAction = null)
}
