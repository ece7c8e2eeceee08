/*
 * One tracker's URL, status, peer and seed counts, optional announce times and message.
 */
package com.ralsavik.toolbox.domain.model

data class TorrentTrackerInfo(
    val url: String,
    val status: TorrentTrackerStatus,
    val peers: Int,
    val seeds: Int,
    val lastAnnounce: Long?,
    val nextAnnounce: Long?,
    val message: String?
)
