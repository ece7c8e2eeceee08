/*
 * Shares a backup file only when its encryption config is the OpenPgp variant, handing both the
 * file and the config to the crypto manager; every other config returns without sharing or
 * reporting anything.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.data.crypto.BackupCryptoManager
import com.ralsavik.toolbox.domain.model.BackupEncryptionConfig
import java.io.File
import javax.inject.Inject

class ShareBackupUseCase @Inject constructor(
    private val backupCryptoManager: BackupCryptoManager,
) {
    operator fun invoke(file: File, config: BackupEncryptionConfig) {
        when (config) {
            is BackupEncryptionConfig.OpenPgp -> backupCryptoManager.shareViaOpenKeychain(file, config)
            else -> Unit
        }
    }
}
