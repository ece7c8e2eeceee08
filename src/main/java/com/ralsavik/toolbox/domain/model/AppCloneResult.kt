/*
 * Holds the final outcome of a clone, where every field besides success defaults to null.
 */
package com.ralsavik.toolbox.domain.model

data class AppCloneResult(
    val success: Boolean,
    val clonedApkPath: String? = null,
    val newPackageName: String? = null,
    val error: String? = null
)
