/*
 * Pairs a compatibility summary text with its list of warning messages.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

data class CompatibilityReport(
    val summary: String,
    val warnings: List<String>
)
