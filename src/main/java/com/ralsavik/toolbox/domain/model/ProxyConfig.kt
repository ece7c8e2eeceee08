/*
 * Proxy host and port with domainPatterns and blockedApps; because the class implements
 * Serializable, any added field must also be serializable.
 */
package com.ralsavik.toolbox.domain.model

import java.io.Serializable

data class ProxyConfig(
    val proxyHost: String,
    val proxyPort: Int,
    val domainPatterns: List<String>,
    val blockedApps: Set<String> = emptySet()
) : Serializable
