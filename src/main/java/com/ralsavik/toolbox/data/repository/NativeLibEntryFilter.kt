/*
 * Accepts only zip entries whose name starts with "lib/" and ends with ".so", case-sensitively.
 */
package com.ralsavik.toolbox.data.repository

import java.util.zip.ZipEntry

internal object NativeLibEntryFilter : (ZipEntry) -> Boolean {
    override fun invoke(entry: ZipEntry): Boolean =
        entry.name.startsWith("lib/") && entry.name.endsWith(".so")
}
