package com.ralsavik.toolbox.domain.model

/**
 * 连接方向
 */
enum class ConnectionDirection {
    OUTBOUND,  // 出站连接
    INBOUND    // 入站连接
}
