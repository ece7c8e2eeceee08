/*
 * Inverts deleteFiles on each call, so two calls restore its starting value.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.runtime.MutableState

internal class ToggleDeleteFilesAction(private val deleteFiles: MutableState<Boolean>): () -> Unit {
    override fun invoke(){
        deleteFiles.value = !deleteFiles.value
    }
}
