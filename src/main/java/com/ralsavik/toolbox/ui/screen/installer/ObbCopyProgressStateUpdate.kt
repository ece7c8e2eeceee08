/*
 * Sets obbCopyStatus to an in-progress status whose message is the copy-progress string resolved
 * through the model's context.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.R

internal class ObbCopyProgressStateUpdate(private val model: InstallerViewModel) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(
        obbCopyStatus = ObbCopyStatus(
            message = model.context.getString(R.string.installer_obb_copy_progress),
            isInProgress = true
        )
    )
}
