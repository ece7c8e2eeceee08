package com.ralsavik.toolbox.domain.model

/**
 * 包清单信息
 */
data class PackageManifest(
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val minSdk: Int,
    val targetSdk: Int,
    val splits: List<String>,
    val permissions: List<String>
)
