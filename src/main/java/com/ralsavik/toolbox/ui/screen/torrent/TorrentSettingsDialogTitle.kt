/*
 * The dialog title “Torrent client settings” is kept as one shared composable lambda.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val TorrentSettingsDialogTitle: @Composable () -> Unit = {
    Text("Настройки торрент-клиента")
}
