/*
 * Two routing choices: connect directly or go through a proxy.
 */
package com.ralsavik.toolbox.data.network

enum class ProxyType {
    DIRECT, PROXY
}
