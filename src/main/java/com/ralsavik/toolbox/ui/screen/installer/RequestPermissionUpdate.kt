/*
 * Shows the permission dialog and records the waiting action, replacing any action stored earlier.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal class RequestPermissionUpdate(
    private val action: PermissionAction
) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState =
        it.copy(showPermissionDialog = true, pendingPermissionAction = action)
}
