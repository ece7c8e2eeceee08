/*
 * Confirms deletion by passing deleteFiles to onConfirm, read when invoked rather than when
 * constructed.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteAction(private val onConfirm: (Boolean) -> Unit,
    private val deleteFiles: MutableState<Boolean>): () -> Unit {
    override fun invoke(){
        onConfirm(deleteFiles.value)
    }
}
