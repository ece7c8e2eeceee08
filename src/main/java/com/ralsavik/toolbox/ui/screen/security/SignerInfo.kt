/*
 * Signing certificate subject parts, validity as text and milliseconds, expiry state and a SHA-256
 * fingerprint.
 */
package com.ralsavik.toolbox.ui.screen.security

/**
 * Every field has a default, so an empty instance reports isExpired false.
 */
data class SignerInfo(
    val commonName: String? = null,
    val organization: String? = null,
    val organizationUnit: String? = null,
    val country: String? = null,
    val validFrom: String? = null,
    val validTo: String? = null,
    val validToMs: Long? = null,
    val isExpired: Boolean = false,
    val daysUntilExpiry: Long? = null,
    val sha256Fingerprint: String? = null
)
