package com.ralsavik.toolbox.ui.screen.analytics

/**
 * App install info data class
 */
data class AppInstallInfo(
    val packageName: String,
    val appName: String,
    val installTime: Long,
    val timeFormatted: String
)
