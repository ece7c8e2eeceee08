/*
 * Holds install settings: an auto-sign flag, off by default, and an optional signing
 * configuration.
 */
package com.ralsavik.toolbox.domain.model

data class InstallOptions(val autoSign: Boolean = false, val signingConfig: SigningConfig? = null)
