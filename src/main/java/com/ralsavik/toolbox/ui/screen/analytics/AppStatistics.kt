package com.ralsavik.toolbox.ui.screen.analytics

/**
 * App statistics data class
 */
data class AppStatistics(
    val totalApps: Int = 0,
    val userApps: Int = 0,
    val systemApps: Int = 0,
    val totalSize: Long = 0,
    val totalSizeFormatted: String = "0 MB",
    val topLargestApps: List<AppSizeInfo> = emptyList(),
    val recentlyInstalled: List<AppInstallInfo> = emptyList()
)
