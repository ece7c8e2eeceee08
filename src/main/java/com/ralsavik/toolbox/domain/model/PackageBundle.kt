/*
 * Gathers one package's kind and files, with optional manifest, signing info, base APK path,
 * warnings, OBB files, extraction directory and source hash.
 */
package com.ralsavik.toolbox.domain.model

data class PackageBundle(
    val kind: PackageKind,
    val files: List<PackageFile>,
    val manifest: PackageManifest?,
    val signing: SigningInfo?,
    /** base.apk 的本地路径 */
    val baseApkPath: String? = null,
    val derivedWarnings: List<String> = emptyList(),
    val obbFiles: List<ObbFile> = emptyList(),
    val extractionDir: String? = null,
    val sourceFileHash: String? = null,
)
