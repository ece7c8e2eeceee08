/*
 * Returns the captured torrent's progress as a Float each time it is called.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import com.ralsavik.toolbox.domain.model.TorrentInfo

internal class TorrentProgressProvider(private val torrent: TorrentInfo): () -> Float {
    override fun invoke(): Float{ return torrent.progress }
}
