/*
 * Turns a finished backup file into its encrypted form, either locally with AES or by handing it
 * to OpenKeychain. For AES, applyEncryption derives a key from the passphrase with PBKDF2 and
 * streams the source through AES-GCM into a sibling file with a plain header, then deletes the
 * source. For OpenPGP, applyEncryption returns the file unchanged, and shareViaOpenKeychain must
 * be called separately to send it to OpenKeychain through an intent.
 */
package com.ralsavik.toolbox.data.crypto

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.BackupEncryptionConfig
import com.ralsavik.toolbox.domain.model.BackupEncryptionMethod
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.DataOutputStream
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BackupCryptoManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * One generator supplies a fresh random salt and IV for every AES encryption.
     */
    private val secureRandom = SecureRandom()

    /**
     * Applies the configured encryption strategy to [source].
     * For AES it produces a new `.ctaes` file with PBKDF2/GCM parameters.
     */
    fun applyEncryption(source: File, config: BackupEncryptionConfig): File = when (config) {
        is BackupEncryptionConfig.Aes -> encryptWithAes(source, config)
        is BackupEncryptionConfig.OpenPgp,
        BackupEncryptionConfig.None -> source
    }

    /**
     * Triggers OpenKeychain encryption for [file] via an external intent.
     */
    fun shareViaOpenKeychain(file: File, config: BackupEncryptionConfig.OpenPgp) {
        // The authority is the package name plus ".fileprovider".
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(ACTION_OPENKEYCHAIN_ENCRYPT).apply {
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(EXTRA_ALLOW_ACCIDENTAL_OVERWRITE, false)
            putExtra(EXTRA_REQUEST_ASCII_ARMOR, false)
            putExtra(EXTRA_PREFER_ECC, config.method == BackupEncryptionMethod.OPENPGP_ECC)
            config.keyIds?.let { putExtra(EXTRA_KEY_IDS, it) }
            // Without this grant the receiving app could not open the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setPackage(OPENKEYCHAIN_PACKAGE)
        }

        // setPackage limits resolution to OpenKeychain, so a null result means it is not installed
        // and an IllegalStateException is thrown.
        if (!intent.isIntentResolvable()) {
            throw IllegalStateException(context.getString(R.string.error_openkeychain_missing))
        }
        context.startActivity(intent)
    }

    private fun encryptWithAes(source: File, config: BackupEncryptionConfig.Aes): File {
        // A 7-character passphrase fails here with an IllegalArgumentException carrying the
        // localized message, before any file is created.
        require(config.passphrase.length >= MIN_PASSPHRASE) {
            context.getString(R.string.error_passphrase_short, MIN_PASSPHRASE)
        }

        val salt = ByteArray(SALT_LENGTH).also(secureRandom::nextBytes)
        val iv = ByteArray(GCM_IV_LENGTH).also(secureRandom::nextBytes)
        val key = deriveKey(config.passphrase, salt, config.iterations)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(GCM_TAG_LENGTH_BITS, iv))

        // The output sits next to the source, or in the "exports" external files dir if there is
        // no parent; "backup.zip" becomes "backup.ctaes".
        val encryptedFile = File(source.parentFile ?: context.getExternalFilesDir("exports"), "${source.nameWithoutExtension}.ctaes")
        encryptedFile.outputStream().use { out ->
            DataOutputStream(out).apply {
                // Header, big-endian: magic (int), version (short), iterations (int), salt length
                // (int) plus salt, and IV length (int) plus IV. That is 4+2+4+4+16+4+12 = 46 bytes
                // before the ciphertext.
                writeInt(MAGIC)
                writeShort(VERSION.toInt())
                writeInt(config.iterations)
                writeInt(salt.size)
                write(salt)
                writeInt(iv.size)
                write(iv)
                // Flushes the header so it lands in the file before any bytes the cipher stream
                // writes directly to out.
                flush()
            }
            // Closing the cipher stream runs doFinal, which appends the 16-byte GCM tag and also
            // closes out.
            CipherOutputStream(out, cipher).use { cipherStream ->
                source.inputStream().use { input ->
                    input.copyTo(cipherStream)
                }
            }
        }
        // Runs only after the encrypted file is fully written; if anything above throws, the
        // source file is kept.
        source.delete()
        return encryptedFile
    }

    private fun deriveKey(passphrase: String, salt: ByteArray, iterations: Int): SecretKeySpec {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // 256 is the key length in bits, so the key is for AES-256; the iteration count comes from
        // the config and is stored in the header.
        val spec = PBEKeySpec(passphrase.toCharArray(), salt, iterations, 256)
        return SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
    }

    private fun Intent.isIntentResolvable(): Boolean =
        resolveActivity(context.packageManager) != null

    companion object {
        private const val MAGIC = 0x43544258 // 'CTBX'
        private const val VERSION: Short = 1
        private const val MIN_PASSPHRASE = 8
        private const val SALT_LENGTH = 16
        private const val GCM_IV_LENGTH = 12
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val ACTION_OPENKEYCHAIN_ENCRYPT = "org.sufficientlysecure.keychain.action.ENCRYPT_DATA"
        private const val EXTRA_REQUEST_ASCII_ARMOR = "org.sufficientlysecure.keychain.extra.ASCII_ARMOR"
        private const val EXTRA_ALLOW_ACCIDENTAL_OVERWRITE = "org.sufficientlysecure.keychain.extra.ALLOW_OVERWRITE"
        private const val EXTRA_KEY_IDS = "org.sufficientlysecure.keychain.extra.ENCRYPTION_KEYS"
        private const val EXTRA_PREFER_ECC = "org.sufficientlysecure.keychain.extra.PREFER_ECC"
        private const val OPENKEYCHAIN_PACKAGE = "org.sufficientlysecure.keychain"
    }
}
