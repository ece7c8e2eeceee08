/*
 * Declares file-private retry settings (3 tries, 2000 ms apart), a 60000 ms token window and a
 * private trailing-slash helper.
 */
package com.ralsavik.toolbox.data.network.rustore

private const val MAX_RETRIES: Int = 3
private const val RETRY_DELAY_MS: Long = 2000L
private const val TOKEN_SAFETY_WINDOW_MS: Long = 60000L

private fun String.ensureTrailingSlash(): String {
    return if (endsWith("/")) this else "$this/"
}
