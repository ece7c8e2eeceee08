/*
 * Pairs a backup file with its encryption configuration.
 */
package com.ralsavik.toolbox.domain.model

import java.io.File

data class ExportedBackup(
    val file: File,
    val encryption: BackupEncryptionConfig,
)
