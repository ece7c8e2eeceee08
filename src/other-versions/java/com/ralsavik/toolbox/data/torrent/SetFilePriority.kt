/*
 * Maps the domain priority's value to a libtorrent Priority for one file, then asks the service to
 * refresh; exceptions are ignored.
 */
package com.ralsavik.toolbox.data.torrent

import com.ralsavik.toolbox.domain.model.FilePriority
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentHandle

internal fun setFilePriority(
    handle: TorrentHandle,
    fileIndex: Int,
    priority: FilePriority,
    service: TorrentService
) {
    try {
        handle.filePriority(fileIndex, Priority.fromSwig(priority.value))
        service.updateTorrentInfo(handle)
    } catch (e: Exception) {
    }
}
