/*
 * One security finding made of a severity, a title and a details text.
 */
package com.ralsavik.toolbox.ui.screen.security

data class SecurityFinding(
    val severity: FindingSeverity,
    val title: String,
    val details: String
)
