/*
 * Describes one package file by Uri, display name, size and base flag, with optional local and
 * archive locations that default to null.
 */
package com.ralsavik.toolbox.domain.model

import android.net.Uri

data class PackageFile(
    val uri: Uri,
    val displayName: String,
    val sizeBytes: Long,
    val isBase: Boolean,
    /** 本地可读路径 */
    val localPath: String? = null,
    val archivePath: String? = null,
    val archiveEntryName: String? = null,
)
