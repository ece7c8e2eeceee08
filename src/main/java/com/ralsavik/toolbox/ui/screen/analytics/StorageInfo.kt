package com.ralsavik.toolbox.ui.screen.analytics

/**
 * Storage info data class
 */
data class StorageInfo(
    val totalSpace: Long = 0,
    val usedSpace: Long = 0,
    val freeSpace: Long = 0,
    val usedPercent: Int = 0,
    val usedFormatted: String = "0 MB",
    val freeFormatted: String = "0 MB",
    val totalFormatted: String = "0 MB"
)
