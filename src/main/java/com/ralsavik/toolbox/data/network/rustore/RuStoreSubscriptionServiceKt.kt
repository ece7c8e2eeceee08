/*
 * Appends "/" only when missing, so "a/b" becomes "a/b/" and "a/b/" stays unchanged.
 */
package com.ralsavik.toolbox.data.network.rustore

internal fun String.ensureTrailingSlash(): String {
    return if (endsWith("/")) this else "$this/"
}
