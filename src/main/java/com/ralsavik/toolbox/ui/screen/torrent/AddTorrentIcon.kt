/*
 * Supplies a plus icon as one shared composable lambda, whose content description gives screen
 * readers the label “Add torrent”.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val AddTorrentIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Add, contentDescription = "Добавить торрент")
}
