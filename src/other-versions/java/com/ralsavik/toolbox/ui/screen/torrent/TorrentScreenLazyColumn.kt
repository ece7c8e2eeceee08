/*
 * Builds the content lambda for the torrent screen's lazy list. It chooses which cards to emit
 * from the Pro flag, the three-valued native library state and the service state. Card callbacks
 * forward user actions to the view model or to the file picker.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralsavik.toolbox.domain.model.SessionStats
import com.ralsavik.toolbox.domain.model.TorrentInfo

/**
 * Each State value is read when the returned block runs. Items are added in a fixed order: header,
 * optional banner, native status, service card, list or empty card, then help.
 */
internal fun torrentScreenLazyColumn(
    isProUser: State<Boolean>,
    onNavigateToPro: () -> Unit,
    nativeLibraryAvailable: State<Boolean?>,
    isServiceRunning: State<Boolean>,
    sessionStats: State<SessionStats>,
    viewModel: TorrentViewModel,
    torrents: State<List<TorrentInfo>>,
    uiState: State<TorrentUiState>,
    torrentFilePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
): LazyListScope.() -> Unit = {
    item { TorrentHeader() }

    // Pro banner (if not pro)
    if (!isProUser.value) {
        item {
            ProBanner(
                onNavigateToPro = onNavigateToPro
            )
        }
    }

    // Native library error
    if (nativeLibraryAvailable.value == false) {
        // False means the library is unavailable, and this card appears for Pro and non-Pro users
        // alike.
        item { NativeErrorCard() }
    }

    // Native library loading
    if (nativeLibraryAvailable.value == null && isProUser.value) {
        // Null is treated as still loading, and the loading card is shown only to Pro users.
        item { NativeLoadingCard() }
    }

    // Service status (only when available and Pro)
    if (isProUser.value && nativeLibraryAvailable.value == true) {
        // onToggle reads isServiceRunning at click time, so it stops a running service and starts
        // a stopped one.
        item {
            ServiceStatusCard(
                isRunning = isServiceRunning.value,
                stats = sessionStats.value,
                onToggle = { if (isServiceRunning.value) viewModel.stopService() else viewModel.startService() }
            )
        }
    }

    // Torrent list or empty state
    if (isServiceRunning.value && torrents.value.isNotEmpty() && nativeLibraryAvailable.value == true) {
        // The count comes from the same list passed to items below, so three torrents give "(3)".
        item {
            Text(
                text = "Активные загрузки (${torrents.value.size})",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 8.dp)
            )
        }

        // Lazy list keys must be unique, so every torrent needs a distinct infoHash. Clicking the
        // selected torrent passes null to clear the selection, and both pause and resume call
        // togglePause.
        items(
            items = torrents.value,
            key = { it.infoHash }
        ) { torrent ->
            TorrentCard(
                torrent = torrent,
                isSelected = uiState.value.selectedTorrent == torrent.infoHash,
                onSelect = {
                    viewModel.selectTorrent(
                        if (uiState.value.selectedTorrent == torrent.infoHash) null
                        else torrent.infoHash
                    )
                },
                onPause = { viewModel.togglePause(torrent.infoHash) },
                onResume = { viewModel.togglePause(torrent.infoHash) },
                onRemove = { viewModel.removeTorrent(torrent.infoHash, false) }
            )
        }
    } else if (isServiceRunning.value && torrents.value.isEmpty() && nativeLibraryAvailable.value == true) {
        // Empty state
        item {
            // The picker offers the bittorrent MIME type plus a wildcard, so any file can be
            // chosen.
            EmptyTorrentsCard(
                onAddMagnet = { viewModel.showAddDialog(true) },
                onAddFile = { torrentFilePicker.launch(arrayOf("application/x-bittorrent", "*/*")) }
            )
        }
    }

    item { HelpCard() }
}
