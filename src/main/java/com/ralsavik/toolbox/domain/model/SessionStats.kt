/*
 * Torrent session totals, speeds and counts of torrents, peers and DHT nodes, each starting at
 * zero.
 */
package com.ralsavik.toolbox.domain.model

data class SessionStats(
    val totalDownload: Long = 0,
    val totalUpload: Long = 0,
    val downloadSpeed: Long = 0,
    val uploadSpeed: Long = 0,
    val activeTorrents: Int = 0,
    val pausedTorrents: Int = 0,
    val numPeers: Int = 0,
    val dhtNodes: Int = 0
)
