/*
 * Flips a torrent between paused and running, then has the service refresh its info.
 */
package com.ralsavik.toolbox.data.torrent

import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle

internal fun togglePause(handle: TorrentHandle, service: TorrentService) {
    try {
        val status = handle.status()
        // Masking isolates the PAUSED bit, ignoring other set flags.
        if (status.flags().and_(TorrentFlags.PAUSED).eq(TorrentFlags.PAUSED)) {
            handle.resume()
        } else {
            handle.pause()
        }
        service.updateTorrentInfo(handle)
    } catch (e: Exception) {
    }
}
