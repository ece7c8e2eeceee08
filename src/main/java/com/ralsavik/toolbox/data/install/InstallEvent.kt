/*
 * Install session result (session ID, status code and optional message) passed through the event
 * bus.
 */
package com.ralsavik.toolbox.data.install

data class InstallEvent(
    val sessionId: Int,
    val status: Int,
    val message: String?
)
