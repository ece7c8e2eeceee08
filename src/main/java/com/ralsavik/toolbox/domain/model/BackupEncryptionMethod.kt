/*
 * Lists the backup encryption methods; only AES needs a passphrase, and both OpenPGP variants
 * count as OpenPGP.
 */
package com.ralsavik.toolbox.domain.model

enum class BackupEncryptionMethod {
    NONE,
    AES,
    OPENPGP_RSA,
    OPENPGP_ECC;

    val requiresPassphrase: Boolean
        get() = this == AES

    val isOpenPgp: Boolean
        get() = this == OPENPGP_RSA || this == OPENPGP_ECC
}
