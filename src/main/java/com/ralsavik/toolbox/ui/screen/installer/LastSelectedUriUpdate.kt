/*
 * Stores the given URI as a string in the UI state; a null URI clears lastSelectedUri.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.net.Uri

internal class LastSelectedUriUpdate(
    private val uri: Uri?
) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState =
        it.copy(lastSelectedUri = uri?.toString())
}
