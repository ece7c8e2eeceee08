package com.ralsavik.toolbox.domain.model

/**
 * 权限状态的数据载体
 */
data class PermissionStatus(
    val name: String,
    val label: String,
    val granted: Boolean,
    val isDangerous: Boolean
)
