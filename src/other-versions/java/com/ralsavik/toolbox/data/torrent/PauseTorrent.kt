/*
 * Pauses the torrent, then has the service refresh its info; exceptions are ignored.
 */
package com.ralsavik.toolbox.data.torrent

import org.libtorrent4j.TorrentHandle

internal fun pauseTorrent(handle: TorrentHandle, service: TorrentService) {
    try {
        handle.pause()
        service.updateTorrentInfo(handle)
    } catch (e: Exception) {
    }
}
