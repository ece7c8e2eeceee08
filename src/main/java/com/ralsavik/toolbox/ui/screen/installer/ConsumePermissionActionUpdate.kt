/*
 * Clears pendingPermissionAction only when it equals the given action; a different pending action,
 * or null, leaves the state unchanged.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal class ConsumePermissionActionUpdate(private val action: PermissionAction) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(state: InstallerUiState): InstallerUiState = if (state.pendingPermissionAction == action) {
        state.copy(pendingPermissionAction = null)
    } else {
        state
    }
}
