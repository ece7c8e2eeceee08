/*
 * Persists user settings in the user_prefs DataStore and exposes each one as a Flow, with a
 * default for missing or unparseable values. Writes go through suspend setters that edit the same
 * store, so every Flow re-emits after a change. It also creates and saves a random quick-backup
 * passphrase when one is first requested. It keeps the signing profile fields together and writes
 * them as one edit.
 */
package com.ralsavik.toolbox.data.preferences

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.ralsavik.toolbox.domain.model.SigningConfigType
import com.ralsavik.toolbox.domain.model.ThemeMode
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps a single DataStore per process for this file name; creating a second instance
 * for the same file is not allowed.
 */
internal val Context.userPrefsDataStore: DataStore<Preferences> by preferencesDataStore(name = "user_prefs")

@Singleton
class UserPreferences @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private object Keys {
        val HAS_SEEN_INSTRUCTOR = booleanPreferencesKey("has_seen_instructor")
        val QUICK_BACKUP_PASS = stringPreferencesKey("quick_backup_pass")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val OBB_TREE_URI = stringPreferencesKey("obb_tree_uri")
        val AUTO_SIGN_ENABLED = booleanPreferencesKey("auto_sign_enabled")
        val SIGNING_PROFILE_TYPE = stringPreferencesKey("signing_profile_type")
        val SIGNING_ALIAS = stringPreferencesKey("signing_alias")
        val SIGNING_KEY_PATH = stringPreferencesKey("signing_key_path")
        val SIGNING_PASSWORD = stringPreferencesKey("signing_password")
        val SIGNING_FINGERPRINT = stringPreferencesKey("signing_fingerprint")
    }

    // Inverted: emits true while the instructor has not been marked as seen, including on first
    // launch when the key is absent.
    val instructorFlow: Flow<Boolean> =
        context.userPrefsDataStore.data.map { prefs -> prefs[Keys.HAS_SEEN_INSTRUCTOR] != true }

    suspend fun markInstructorSeen() {
        context.userPrefsDataStore.edit { it[Keys.HAS_SEEN_INSTRUCTOR] = true }
    }

    // Emits an empty string until a passphrase exists; unlike quickBackupPassphrase, it never
    // generates one.
    val quickBackupPassFlow: Flow<String> =
        context.userPrefsDataStore.data.map { it[Keys.QUICK_BACKUP_PASS] ?: "" }

    // Returns the stored passphrase if it is non-blank; otherwise it generates one, saves it and
    // returns it. Blank stored values are treated as missing and replaced.
    suspend fun quickBackupPassphrase(): String {
        val existing = context.userPrefsDataStore.data.first()[Keys.QUICK_BACKUP_PASS]
        if (!existing.isNullOrBlank()) return existing
        val generated = generatePassphrase()
        context.userPrefsDataStore.edit { it[Keys.QUICK_BACKUP_PASS] = generated }
        return generated
    }

    // An absent or unrecognised name, e.g. one left by a removed enum constant, falls back to
    // SYSTEM instead of throwing.
    val themeModeFlow: Flow<ThemeMode> =
        context.userPrefsDataStore.data.map { prefs ->
            prefs[Keys.THEME_MODE]?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() }
                ?: ThemeMode.SYSTEM
        }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.userPrefsDataStore.edit { it[Keys.THEME_MODE] = mode.name }
    }

    val obbTreeUriFlow: Flow<String?> =
        context.userPrefsDataStore.data.map { prefs -> prefs[Keys.OBB_TREE_URI] }

    suspend fun saveObbTreeUri(uri: Uri) {
        context.userPrefsDataStore.edit { it[Keys.OBB_TREE_URI] = uri.toString() }
    }

    suspend fun clearObbTreeUri() {
        context.userPrefsDataStore.edit { it.remove(Keys.OBB_TREE_URI) }
    }

    val autoSignFlow: Flow<Boolean> =
        context.userPrefsDataStore.data.map { prefs ->
            prefs[Keys.AUTO_SIGN_ENABLED] ?: true  // Default to true
        }

    // Profile type falls back to BUILTIN like theme mode; the other fields are passed through as
    // stored, and are null when absent.
    val signingProfileFlow: Flow<StoredSigningProfile> =
        context.userPrefsDataStore.data.map { prefs ->
            StoredSigningProfile(
                type = prefs[Keys.SIGNING_PROFILE_TYPE]
                    ?.let { runCatching { SigningConfigType.valueOf(it) }.getOrNull() }
                    ?: SigningConfigType.BUILTIN,
                alias = prefs[Keys.SIGNING_ALIAS],
                encryptedPassword = prefs[Keys.SIGNING_PASSWORD],
                keystorePath = prefs[Keys.SIGNING_KEY_PATH],
                fingerprint = prefs[Keys.SIGNING_FINGERPRINT]
            )
        }

    suspend fun setAutoSignEnabled(enabled: Boolean) {
        context.userPrefsDataStore.edit { it[Keys.AUTO_SIGN_ENABLED] = enabled }
    }

    suspend fun saveSigningProfile(
        type: SigningConfigType,
        alias: String? = null,
        encryptedPassword: String? = null,
        keystorePath: String? = null,
        fingerprint: String? = null
    ) {
        // All fields change in one edit, so observers never see a mix of old and new profile
        // values; a null argument deletes its key rather than keeping the old value.
        context.userPrefsDataStore.edit { prefs ->
            prefs[Keys.SIGNING_PROFILE_TYPE] = type.name
            if (alias != null) prefs[Keys.SIGNING_ALIAS] = alias else prefs.remove(Keys.SIGNING_ALIAS)
            if (encryptedPassword != null) prefs[Keys.SIGNING_PASSWORD] = encryptedPassword else prefs.remove(Keys.SIGNING_PASSWORD)
            if (keystorePath != null) prefs[Keys.SIGNING_KEY_PATH] = keystorePath else prefs.remove(Keys.SIGNING_KEY_PATH)
            if (fingerprint != null) prefs[Keys.SIGNING_FINGERPRINT] = fingerprint else prefs.remove(Keys.SIGNING_FINGERPRINT)
        }
    }

    private fun generatePassphrase(length: Int = 16): String {
        // Alphabet omits look-alike characters (I, O, l, 0, 1)
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        val random = SecureRandom()
        // Each character is drawn uniformly from the 57-character alphabet, so the default 16
        // characters give about 93 bits.
        return (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
    }

    // Snapshot of the signing settings; encryptedPassword is kept exactly as saved by
    // saveSigningProfile and is not decoded here.
    data class StoredSigningProfile(
        val type: SigningConfigType,
        val alias: String?,
        val keystorePath: String?,
        val encryptedPassword: String?,
        val fingerprint: String?
    )
}
