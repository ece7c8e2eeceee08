/*
 * Holds one app op and its mode, while all other fields are optional strings defaulting to null.
 */
package com.ralsavik.toolbox.domain.model

data class AppOpEntry(
    val opName: String,
    val mode: AppOpMode,
    val lastAccess: String? = null,
    val lastReject: String? = null,
    val duration: String? = null,
    val rawLine: String? = null
)
