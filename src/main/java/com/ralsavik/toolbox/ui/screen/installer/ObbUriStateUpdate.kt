package com.ralsavik.toolbox.ui.screen.installer

import android.net.Uri

/**
 * Only whether a uri exists reaches state; null clears hasObbAccess.
 */
internal class ObbUriStateUpdate(private val uri: Uri?) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(it: InstallerUiState): InstallerUiState = it.copy(hasObbAccess = uri != null)
}
