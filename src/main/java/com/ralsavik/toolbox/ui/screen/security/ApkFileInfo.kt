/*
 * Describes one inspected APK: its name, size, three digests, optional package metadata, signer,
 * permissions and findings.
 */
package com.ralsavik.toolbox.ui.screen.security

/**
 * Only name, size and digests are required; the other fields default to null or empty lists.
 */
data class ApkFileInfo(
    val fileName: String,
    val fileSize: Long,
    val md5: String,
    val sha1: String,
    val sha256: String,
    val appName: String? = null,
    val packageName: String? = null,
    val versionName: String? = null,
    val versionCode: Long? = null,
    val minSdk: Int? = null,
    val targetSdk: Int? = null,
    val signerInfo: SignerInfo? = null,
    val riskyPermissions: List<RiskyPermission> = emptyList(),
    val findings: List<SecurityFinding> = emptyList()
)
