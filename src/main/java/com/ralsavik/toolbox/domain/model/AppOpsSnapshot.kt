/*
 * Bundles a package's app-op entries with raw output text and whether root was used.
 */
package com.ralsavik.toolbox.domain.model

data class AppOpsSnapshot(
    val packageName: String,
    val entries: List<AppOpEntry>,
    val rawOutput: String,
    val usedRoot: Boolean,
)
