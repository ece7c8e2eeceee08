/*
 * Immutable value grouping an app's names, version fields and split types.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

data class PackageSummary(
    val appName: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val splitTypes: List<String>
)
