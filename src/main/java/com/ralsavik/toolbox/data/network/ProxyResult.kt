/*
 * Pairs a proxy routing choice with a proxy address, which may be null.
 */
package com.ralsavik.toolbox.data.network

data class ProxyResult(
    val type: ProxyType,
    val address: String?
)
