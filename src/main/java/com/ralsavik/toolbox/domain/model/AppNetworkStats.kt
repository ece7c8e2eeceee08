package com.ralsavik.toolbox.domain.model

import java.io.Serializable

/**
 * 应用网络统计信息
 */
data class AppNetworkStats(
    val packageName: String,
    val appName: String,
    val uploadBytes: Long,
    val downloadBytes: Long,
    val connectionCount: Int,
    val lastActivityTime: Long
) : Serializable
