/*
 * An export request's packages and options, plus its processing flag and error.
 */
package com.ralsavik.toolbox.ui.screen.apps

data class PendingExportState(
    val packages: List<String>,
    val options: ExportOptions = ExportOptions(),
    val isProcessing: Boolean = false,
    val error: String? = null
) {
    /**
     * True only for two or more packages; one or none is not a batch.
     */
    fun isBatch(): Boolean = packages.size > 1
}
