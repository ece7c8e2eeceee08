/*
 * Supplies an icon whose image and content description both follow the torrent's paused flag.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ralsavik.toolbox.domain.model.TorrentInfo

internal class TorrentActionIcon(private val torrent: TorrentInfo): @Composable () -> Unit {
    @Composable
    override fun invoke(){
        // A paused torrent shows the play arrow and a running one shows pause, so the icon offers
        // the opposite state.
        Icon(
                imageVector = if (torrent.isPaused) Icons.Default.PlayArrow else Icons.Default.Pause,
                contentDescription = if (torrent.isPaused) "Продолжить" else "Пауза"
            )
    }
}
