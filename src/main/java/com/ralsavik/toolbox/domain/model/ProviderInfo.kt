package com.ralsavik.toolbox.domain.model

/**
 * Provider 信息
 */
data class ProviderInfo(
    val name: String,
    val authorities: String?,
    val exported: Boolean,
    val permissionRead: String?,
    val permissionWrite: String?
)
