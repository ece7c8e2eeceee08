/*
 * Holds counts of app ops in total and per mode, plus an optional last reject.
 */
package com.ralsavik.toolbox.domain.model

data class AppOpsSummary(
    val totalOps: Int = 0,
    val denyCount: Int = 0,
    val ignoreCount: Int = 0,
    val foregroundCount: Int = 0,
    val lastReject: String? = null,
)
