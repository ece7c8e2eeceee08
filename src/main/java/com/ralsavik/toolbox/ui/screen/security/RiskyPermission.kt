/*
 * A permission name with two independent flags, dangerous and signature.
 */
package com.ralsavik.toolbox.ui.screen.security

data class RiskyPermission(
    val name: String,
    val isDangerous: Boolean,
    val isSignature: Boolean
)
