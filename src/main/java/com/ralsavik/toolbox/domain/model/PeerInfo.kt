/*
 * Immutable record of one peer's address, client name, transfer speeds, progress and flags.
 */
package com.ralsavik.toolbox.domain.model

data class PeerInfo(
    val ip: String,
    val port: Int,
    val client: String,
    val downloadSpeed: Long,
    val uploadSpeed: Long,
    val progress: Float,
    val flags: String
)
