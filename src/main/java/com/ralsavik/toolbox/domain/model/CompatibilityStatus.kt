/*
 * Reports whether installation is possible, with warnings and blocking issues, both empty by
 * default.
 */
package com.ralsavik.toolbox.domain.model

data class CompatibilityStatus(
    val canInstall: Boolean,
    val warnings: List<String> = emptyList(),
    val blockingIssues: List<String> = emptyList(),
)
