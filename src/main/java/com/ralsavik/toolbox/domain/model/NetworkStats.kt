/*
 * Immutable snapshot of network state; every field defaults to false, zero or null.
 */
package com.ralsavik.toolbox.domain.model

data class NetworkStats(
    val isActive: Boolean = false,
    val aiUnlockActive: Boolean = false,
    val totalBlocked: Int = 0,
    val activeConnections: Int = 0,
    val startTime: Long? = null,
    val proxyAddress: String? = null,
)
