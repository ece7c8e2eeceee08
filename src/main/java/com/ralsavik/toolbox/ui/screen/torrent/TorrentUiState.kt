/*
 * Immutable torrent screen state whose defaults mean not loading, no dialogs or settings shown,
 * empty magnet input and nothing selected.
 */
package com.ralsavik.toolbox.ui.screen.torrent

data class TorrentUiState(
    val isLoading: Boolean = false,
    val showAddDialog: Boolean = false,
    val magnetInput: String = "",
    val selectedTorrent: String? = null,
    val showDeleteDialog: Boolean = false,
    val torrentToDelete: String? = null,
    val showSettings: Boolean = false
)
