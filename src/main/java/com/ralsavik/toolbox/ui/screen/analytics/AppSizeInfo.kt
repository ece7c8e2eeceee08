package com.ralsavik.toolbox.ui.screen.analytics

/**
 * App info for size ranking
 */
data class AppSizeInfo(
    val packageName: String,
    val appName: String,
    val size: Long,
    val sizeFormatted: String
)
