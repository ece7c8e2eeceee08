/*
 * Writes each incoming Boolean into the shared deleteFiles state, replacing the previous value.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.runtime.MutableState

internal class DeleteFilesChangeHandler(private val deleteFiles: MutableState<Boolean>): (Boolean) -> Unit {
    override fun invoke(value: Boolean){
        deleteFiles.value = value
    }
}
