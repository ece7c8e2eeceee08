/*
 * Outcome of adding a torrent: info hash on success, already present, or an error message.
 */
package com.ralsavik.toolbox.domain.model

sealed class AddTorrentResult {
    data class Success(val infoHash: String) : AddTorrentResult()
    object AlreadyExists : AddTorrentResult()
    data class Error(val message: String) : AddTorrentResult()
}
