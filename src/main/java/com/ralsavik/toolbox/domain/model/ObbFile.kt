/*
 * Describes one OBB file by display name, size, relative path and local path.
 */
package com.ralsavik.toolbox.domain.model

data class ObbFile(val displayName: String, val sizeBytes: Long, val relativePath: String, val localPath: String)
