/*
 * A single security finding; packageName and recommendation may be null, but only recommendation
 * has a default.
 */
package com.ralsavik.toolbox.domain.model

data class SecurityAlert(
    val packageName: String?,
    val title: String,
    val message: String,
    val type: SecurityAlertType,
    val recommendation: String? = null
)
