/*
 * Describes one installed app by package name, label, version name and code, system flag, size and
 * install time.
 */
package com.ralsavik.toolbox.domain.model

data class InstalledApp(
    val packageName: String,
    val label: String,
    val versionName: String,
    val versionCode: Long,
    val isSystem: Boolean,
    val sizeBytes: Long,
    val installTime: Long,
)
