/*
 * Stores the app's toggles and small values in the "settings" DataStore. Each value is exposed as
 * a pair: a Flow that reads it with a fallback default, and a suspend setter that writes it. Every
 * flow and setter goes through the one dataStore field, so all keys share a single file and a
 * single DataStore instance. The reads are cold flows that emit each time the file changes, even
 * when only some other key changed. The writes are transactional edits that suspend until they are
 * persisted.
 */
package com.ralsavik.toolbox.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The settings file of [PreferencesRepository], apart from the "user_prefs" of [UserPreferences].
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * 偏好设置仓库
 * 使用 DataStore 管理应用设置
 */
@Singleton
class PreferencesRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    // The strings here are the names saved on disk. Renaming one orphans its stored value, which
    // then reads back as the matching flow's default.
    private object PreferencesKeys {
        val DARK_THEME = booleanPreferencesKey("dark_theme")
        val AUTO_CLEAN_CACHE = booleanPreferencesKey("auto_clean_cache")
        val AUTO_CLEAN_RAM = booleanPreferencesKey("auto_clean_ram")
        val CLEAN_CACHE_DAYS = intPreferencesKey("clean_cache_days")
        val CACHE_LAST_CLEAN = longPreferencesKey("cache_last_clean_timestamp")
        val SHOW_SYSTEM_APPS = booleanPreferencesKey("show_system_apps")
        val SMART_INSTALL_MODE = stringPreferencesKey("smart_install_mode")
    }
    
    // Taken from the file-level delegate, which keeps one DataStore per file per process, as
    // DataStore requires for a given file.
    private val dataStore: DataStore<Preferences> = context.dataStore
    
    // 深色主题
    val darkTheme: Flow<Boolean> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.DARK_THEME] ?: false
        }
    
    suspend fun setDarkTheme(enabled: Boolean) {
        // edit runs the block as an atomic read-modify-write, and collectors of the flows see the
        // new value only after the write commits.
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.DARK_THEME] = enabled
        }
    }
    
    // 自动清理缓存
    val autoCleanCache: Flow<Boolean> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.AUTO_CLEAN_CACHE] ?: false
        }
    
    suspend fun setAutoCleanCache(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.AUTO_CLEAN_CACHE] = enabled
        }
    }
    
    // 缓存清理天数
    val cleanCacheDays: Flow<Int> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.CLEAN_CACHE_DAYS] ?: 7
        }
    
    // Any Int is stored as given, including zero or negative values. Only an absent key makes
    // cleanCacheDays yield 7.
    suspend fun setCleanCacheDays(days: Int) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.CLEAN_CACHE_DAYS] = days
        }
    }
    
    // 缓存最后清理时间
    val lastCacheCleanTimestamp: Flow<Long> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.CACHE_LAST_CLEAN] ?: 0L
        }
    
    // The value is stored exactly as passed. A 0L from lastCacheCleanTimestamp means either
    // nothing was written yet or 0 was written.
    suspend fun updateLastCacheCleanTimestamp(timestamp: Long) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.CACHE_LAST_CLEAN] = timestamp
        }
    }
    
    // 自动清理运行内存
    val autoCleanRam: Flow<Boolean> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.AUTO_CLEAN_RAM] ?: false
        }
    
    suspend fun setAutoCleanRam(enabled: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.AUTO_CLEAN_RAM] = enabled
        }
    }
    
    // 应用管理偏好设置
    val showSystemApps: Flow<Boolean> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.SHOW_SYSTEM_APPS] ?: false
        }
    
    suspend fun setShowSystemApps(show: Boolean) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.SHOW_SYSTEM_APPS] = show
        }
    }
    
    // 智能安装模式
    val smartInstallMode: Flow<String> = dataStore.data
        .map { preferences ->
            preferences[PreferencesKeys.SMART_INSTALL_MODE] ?: "auto"
        }
    
    // Any string is accepted without checking. "auto" comes back from smartInstallMode only while
    // no value is stored, not for an unrecognised mode.
    suspend fun setSmartInstallMode(mode: String) {
        dataStore.edit { preferences ->
            preferences[PreferencesKeys.SMART_INSTALL_MODE] = mode
        }
    }
}
