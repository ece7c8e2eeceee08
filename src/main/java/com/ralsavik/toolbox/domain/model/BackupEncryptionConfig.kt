/*
 * Describes how a backup is encrypted: not at all, with AES from a passphrase and iteration count,
 * or with OpenPGP. Each variant reports the matching BackupEncryptionMethod.
 */
package com.ralsavik.toolbox.domain.model

sealed interface BackupEncryptionConfig {
    companion object {
        /**
         * Iteration count the Aes variant uses when none is given.
         */
        const val DEFAULT_ITERATIONS = 480_000
    }

    val method: BackupEncryptionMethod

    data object None : BackupEncryptionConfig {
        override val method: BackupEncryptionMethod = BackupEncryptionMethod.NONE
    }

    data class Aes(
        val passphrase: String,
        val iterations: Int = DEFAULT_ITERATIONS,
    ) : BackupEncryptionConfig {
        override val method: BackupEncryptionMethod = BackupEncryptionMethod.AES
    }

    data class OpenPgp(
        val preferEcc: Boolean = true,
        val keyIds: LongArray? = null,
    ) : BackupEncryptionConfig {
        /**
         * preferEcc picks the method: true gives OPENPGP_ECC, false gives OPENPGP_RSA.
         */
        override val method: BackupEncryptionMethod =
            if (preferEcc) BackupEncryptionMethod.OPENPGP_ECC else BackupEncryptionMethod.OPENPGP_RSA
    }
}
