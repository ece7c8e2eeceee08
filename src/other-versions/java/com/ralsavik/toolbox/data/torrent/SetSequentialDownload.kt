/*
 * Sets or clears just the SEQUENTIAL_DOWNLOAD flag, leaving other torrent flags unchanged, then
 * has the service refresh its info; exceptions are ignored.
 */
package com.ralsavik.toolbox.data.torrent

import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle

internal fun setSequentialDownload(
    enabled: Boolean,
    handle: TorrentHandle,
    service: TorrentService
) {
    try {
        if (enabled) {
            handle.setFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        } else {
            handle.unsetFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
        }
        service.updateTorrentInfo(handle)
    } catch (e: Exception) {
    }
}
