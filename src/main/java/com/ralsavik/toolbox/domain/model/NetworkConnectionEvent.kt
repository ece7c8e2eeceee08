package com.ralsavik.toolbox.domain.model

import java.io.Serializable

/**
 * 网络连接事件
 */
data class NetworkConnectionEvent(
    val packageName: String,
    val appName: String,
    val host: String?,
    val ip: String,
    val port: Int,
    val protocol: String,
    val direction: ConnectionDirection,
    val timestamp: Long
) : Serializable
