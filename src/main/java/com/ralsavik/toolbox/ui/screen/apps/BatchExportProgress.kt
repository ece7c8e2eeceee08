/*
 * Tracks a batch export's counts and the package being handled, if known.
 */
package com.ralsavik.toolbox.ui.screen.apps

data class BatchExportProgress(
    val completed: Int,
    val total: Int,
    val failed: Int,
    val currentPackage: String? = null
)
