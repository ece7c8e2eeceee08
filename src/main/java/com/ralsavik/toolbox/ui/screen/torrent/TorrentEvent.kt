/*
 * Closed set of one-off outcomes for the torrent screen, some carrying an info hash or an error
 * message.
 */
package com.ralsavik.toolbox.ui.screen.torrent

sealed class TorrentEvent {
    data class TorrentAdded(val infoHash: String) : TorrentEvent()
    object SettingsSaved : TorrentEvent()
    data class Error(val message: String) : TorrentEvent()
    object RequiresPro : TorrentEvent()
    object NativeLibraryUnavailable : TorrentEvent()
}
