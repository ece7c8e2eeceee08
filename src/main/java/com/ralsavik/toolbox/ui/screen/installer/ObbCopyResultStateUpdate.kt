/*
 * Turns an OBB copy Result into obbCopyStatus: success gets the done string with isSuccess, and
 * failure gets the error string with isError.
 */
package com.ralsavik.toolbox.ui.screen.installer

import com.ralsavik.toolbox.R

internal class ObbCopyResultStateUpdate(
    private val result: Result<Any?>,
    private val model: InstallerViewModel
) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = if (result.isSuccess) {
        it.copy(
            obbCopyStatus = ObbCopyStatus(
                message = model.context.getString(R.string.installer_obb_copy_done),
                isSuccess = true
            )
        )
    } else {
        // The error string is formatted with the exception's localized message, falling back to
        // "unknown" when that message is null.
        it.copy(
            obbCopyStatus = ObbCopyStatus(
                message = model.context.getString(R.string.installer_obb_copy_error, result.exceptionOrNull()?.localizedMessage ?: "unknown"),
                isError = true
            )
        )
    }
}
