/*
 * The dialog title asking “Delete torrent?” is kept as one shared composable lambda.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val DeleteTorrentDialogTitle: @Composable () -> Unit = {
    Text("Удалить торрент?")
}
