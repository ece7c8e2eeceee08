/*
 * One torrent file's size, progress and priority, selected at normal priority by default.
 */
package com.ralsavik.toolbox.domain.model

data class TorrentFile(
    val index: Int,
    val path: String,
    val name: String,
    val size: Long,
    val progress: Float,
    val priority: FilePriority = FilePriority.NORMAL,
    val isSelected: Boolean = true
) {
    val sizeFormatted: String get() = TorrentInfo.formatSize(size)
    /**
     * Truncates rather than rounds, so a progress of 0.999 gives 99.
     */
    val progressPercent: Int get() = (progress * 100).toInt()
}
