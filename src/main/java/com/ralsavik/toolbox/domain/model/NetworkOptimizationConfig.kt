package com.ralsavik.toolbox.domain.model

import java.io.Serializable

/**
 * 网络优化配置
 */
data class NetworkOptimizationConfig(
    val aiUnlockEnabled: Boolean = false,
    val blockedApps: Set<String> = emptySet()  // 被阻断的应用包名
) : Serializable
