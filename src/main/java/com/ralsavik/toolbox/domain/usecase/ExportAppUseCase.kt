/*
 * Forwards an export request to InstalledAppsRepository.export, passing the package name, format
 * and encryption through unchanged and returning the repository's Result.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.BackupEncryptionConfig
import com.ralsavik.toolbox.domain.model.ExportFormat
import com.ralsavik.toolbox.domain.model.ExportedBackup
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class ExportAppUseCase @Inject constructor(
    private val repository: InstalledAppsRepository
) {
    /**
     * If the caller omits encryption, BackupEncryptionConfig.None is passed explicitly, which is
     * the same value the repository uses as its default.
     */
    suspend operator fun invoke(
        packageName: String,
        format: ExportFormat,
        encryption: BackupEncryptionConfig = BackupEncryptionConfig.None
    ): Result<ExportedBackup> =
        repository.export(packageName, format, encryption)
}
