/*
 * Connects the app to a bound TorrentService and keeps torrent settings in a DataStore. Starting
 * the service also binds it, and the service connection sets a shared bound flag. The torrents and
 * sessionStats flows switch on that flag, either following the service's own flows or emitting
 * empty defaults. Per-torrent commands are forwarded through a nullable service reference, so they
 * do nothing until binding completes. The add methods start the service themselves and wait up to
 * ten seconds for binding. Settings are pushed to the service when it connects and whenever they
 * are saved.
 */
package com.ralsavik.toolbox.data.torrent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ralsavik.toolbox.domain.model.AddTorrentResult
import com.ralsavik.toolbox.domain.model.EncryptionMode
import com.ralsavik.toolbox.domain.model.FilePriority
import com.ralsavik.toolbox.domain.model.SessionStats
import com.ralsavik.toolbox.domain.model.TorrentFile
import com.ralsavik.toolbox.domain.model.TorrentInfo
import com.ralsavik.toolbox.domain.model.TorrentSettings
import com.ralsavik.toolbox.domain.model.TorrentState

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Репозиторий для работы с торрентами
 */
@Singleton
class TorrentRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope, and Dispatchers.IO
     * suits the DataStore read done in onServiceConnected.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    // Состояние подключения к сервису
    private val _isServiceBound = MutableStateFlow(false)
    /**
     * Set to true in onServiceConnected and to false on disconnect or a successful unbindService;
     * torrents, sessionStats and the add methods all key off this value.
     */
    val isServiceBound: StateFlow<Boolean> = _isServiceBound.asStateFlow()
    
    /**
     * Every command reaches the service through a safe call on this field, so calls made while it
     * is null are silently dropped.
     */
    private var service: TorrentService? = null
    
    // Connection для binding
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The safe cast yields null if the binder is of another type; the flag below still
            // turns true, which is why the flows and add methods also check that service is
            // non-null.
            val torrentBinder = binder as? TorrentService.TorrentBinder
            service = torrentBinder?.getService()
            // The service is assigned before the flag changes, so collectors reacting to true
            // already see the non-null reference.
            _isServiceBound.value = true
            
            // Применяем настройки при подключении
            scope.launch {
                // first() reads the stored settings once, so a freshly connected service gets the
                // persisted configuration and not its own defaults.
                val currentSettings = settings.first()
                service?.updateSettings(currentSettings)
            }
        }
        
        override fun onServiceDisconnected(name: ComponentName?) {
            // Android calls this only when the connection is lost unexpectedly; clearing both
            // values makes the flows fall back to their empty defaults.
            service = null
            _isServiceBound.value = false
        }
    }
    
    // Flows
    val torrents: Flow<Map<String, TorrentInfo>> = _isServiceBound.flatMapLatest { bound ->
        if (bound && service != null) {
            // flatMapLatest cancels this inner collection as soon as the flag turns false, so
            // collectors then receive an empty map instead of stale torrents.
            service!!.torrents
        } else {
            flowOf(emptyMap())
        }
    }
    
    /**
     * Follows the same switching pattern as torrents, with a default-constructed SessionStats
     * while unbound.
     */
    val sessionStats: Flow<SessionStats> = _isServiceBound.flatMapLatest { bound ->
        if (bound && service != null) {
            service!!.sessionStats
        } else {
            flowOf(SessionStats())
        }
    }
    
    /**
     * Each DataStore snapshot becomes a TorrentSettings, and missing keys get defaults. For
     * example, empty preferences give the default path, speeds of 0, 200 connections,
     * DHT/LSD/UPnP/NAT-PMP all true, ENABLED encryption and no sequential download.
     */
    val settingsFlow: Flow<TorrentSettings> = context.torrentSettingsDataStore.data.map { prefs ->
        TorrentSettings(
            downloadPath = prefs[KEY_DOWNLOAD_PATH] ?: getDefaultDownloadPath(),
            maxDownloadSpeed = prefs[KEY_MAX_DOWNLOAD_SPEED] ?: 0,
            maxUploadSpeed = prefs[KEY_MAX_UPLOAD_SPEED] ?: 0,
            maxConnections = prefs[KEY_MAX_CONNECTIONS] ?: 200,
            enableDht = prefs[KEY_ENABLE_DHT] ?: true,
            enableLsd = prefs[KEY_ENABLE_LSD] ?: true,
            enableUpnp = prefs[KEY_ENABLE_UPNP] ?: true,
            enableNatPmp = prefs[KEY_ENABLE_NAT_PMP] ?: true,
            encryptionMode = prefs[KEY_ENCRYPTION_MODE]?.let { 
                // valueOf throws IllegalArgumentException for a string that matches no constant;
                // saveSettings stores encryptionMode.name, so values it writes read back
                // correctly.
                EncryptionMode.valueOf(it) 
            } ?: EncryptionMode.ENABLED,
            sequentialDownload = prefs[KEY_SEQUENTIAL_DOWNLOAD] ?: false
        )
    }
    
    /**
     * Alias of settingsFlow, used when pushing settings on connect.
     */
    val settings: Flow<TorrentSettings>
        get() = settingsFlow
    
    /**
     * Проверяет запущен ли сервис
     */
    fun isServiceRunning(): Boolean = TorrentService.isRunning()
    
    /**
     * Запускает сервис торрентов
     */
    fun startService() {
        // Starts the service in the foreground with the START action and binds right away, without
        // waiting for the start to take effect.
        val intent = Intent(context, TorrentService::class.java).apply {
            action = "com.ralsavik.toolbox.torrent.START"
        }
        context.startForegroundService(intent)
        bindService()
    }
    
    /**
     * Останавливает сервис торрентов
     */
    fun stopService() {
        // Unbinding first drops this repository's reference before the STOP action is delivered
        // through startService.
        unbindService()
        
        val intent = Intent(context, TorrentService::class.java).apply {
            action = "com.ralsavik.toolbox.torrent.STOP"
        }
        context.startService(intent)
    }
    
    /**
     * Подключается к сервису
     */
    fun bindService() {
        // Returns early only when already bound, because the connection callback arrives
        // asynchronously after bindService.
        if (_isServiceBound.value) return
        
        val intent = Intent(context, TorrentService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running, and the result arrives later
        // in serviceConnection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
    
    /**
     * Отключается от сервиса
     */
    fun unbindService() {
        // Unbinding a connection that is not registered throws, so this guard skips the call when
        // the flag says unbound.
        if (!_isServiceBound.value) return
        
        try {
            // A normal unbind does not trigger onServiceDisconnected, so the reference and flag
            // are cleared here. If unbindService throws, the catch leaves both unchanged.
            context.unbindService(serviceConnection)
            service = null
            _isServiceBound.value = false
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }
    
    /**
     * Добавляет магнет-ссылку
     */
    suspend fun addMagnet(magnetUri: String): AddTorrentResult {
        // When unbound, the method starts the service and suspends until the flag becomes true. If
        // binding takes longer than 10,000 ms, it returns an Error result instead of throwing.
        if (!_isServiceBound.value) {
            // Запускаем сервис если не запущен
            startService()
            // Ждём подключения
            try {
                kotlinx.coroutines.withTimeout(10000) {
                    _isServiceBound.first { it }
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                return AddTorrentResult.Error("Таймаут подключения к сервису")
            }
        }
        
        // Copying to a local value means a concurrent disconnect cannot null the reference
        // mid-call, and it covers a true flag with a null service.
        val currentService = service
            ?: return AddTorrentResult.Error("Сервис недоступен")
        // Any exception from the service is turned into an Error result carrying its message.
        return try {
            currentService.addMagnet(magnetUri)
        } catch (e: Exception) {
            AddTorrentResult.Error("Ошибка: ${e.message}")
        }
    }
    
    /**
     * Добавляет торрент-файл из пути
     */
    suspend fun addTorrentFile(file: File): AddTorrentResult {
        // Uses the same start-and-wait sequence as addMagnet, with the same 10,000 ms limit.
        if (!_isServiceBound.value) {
            startService()
            try {
                kotlinx.coroutines.withTimeout(10000) {
                    _isServiceBound.first { it }
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                return AddTorrentResult.Error("Таймаут подключения к сервису")
            }
        }
        
        val currentService = service
            ?: return AddTorrentResult.Error("Сервис недоступен")
        return try {
            currentService.addTorrentFile(file)
        } catch (e: Exception) {
            AddTorrentResult.Error("Ошибка: ${e.message}")
        }
    }
    
    /**
     * Добавляет торрент из байтов
     */
    suspend fun addTorrentFromBytes(data: ByteArray, name: String): AddTorrentResult {
        // Сохраняем во временный файл
        val tempFile = File(context.cacheDir, "$name.torrent")
        // The bytes go to "<name>.torrent" in the cache dir, overwriting any earlier file of that
        // name. The finally block deletes it after addTorrentFile returns an Error (including on
        // timeout), succeeds or throws.
        try {
            tempFile.writeBytes(data)
            return addTorrentFile(tempFile)
        } finally {
            tempFile.delete()
        }
    }
    
    /**
     * Приостанавливает/возобновляет торрент
     */
    fun togglePause(infoHash: String) {
        // Like the commands below, this does nothing while the service is unbound.
        service?.togglePause(infoHash)
    }
    
    /**
     * Приостанавливает торрент
     */
    fun pauseTorrent(infoHash: String) {
        service?.pauseTorrent(infoHash)
    }
    
    /**
     * Возобновляет торрент
     */
    fun resumeTorrent(infoHash: String) {
        service?.resumeTorrent(infoHash)
    }
    
    /**
     * Удаляет торрент
     */
    fun removeTorrent(infoHash: String, deleteFiles: Boolean = false) {
        // deleteFiles defaults to false and is passed to the service unchanged.
        service?.removeTorrent(infoHash, deleteFiles)
    }
    
    /**
     * Переключает последовательную загрузку
     */
    fun setSequentialDownload(infoHash: String, enabled: Boolean) {
        service?.setSequentialDownload(infoHash, enabled)
    }
    
    /**
     * Устанавливает приоритет файла
     */
    fun setFilePriority(infoHash: String, fileIndex: Int, priority: FilePriority) {
        // fileIndex and priority are forwarded as given, with no range check here.
        service?.setFilePriority(infoHash, fileIndex, priority)
    }
    
    /**
     * Получает информацию о торренте
     */
    fun getTorrentInfo(infoHash: String): TorrentInfo? {
        // Returns null both when unbound and when the service returns null for this infoHash.
        return service?.getTorrentInfo(infoHash)
    }
    
    /**
     * Получает файлы торрента
     */
    fun getTorrentFiles(infoHash: String): List<TorrentFile> {
        // An empty list also stands for the unbound case.
        return service?.getTorrentFiles(infoHash) ?: emptyList()
    }
    
    /**
     * Приостанавливает все торренты
     */
    fun pauseAll() {
        // Iterates the keys of the torrents map's current value and pauses each torrent with a
        // separate call.
        service?.torrents?.value?.keys?.forEach { infoHash ->
            service?.pauseTorrent(infoHash)
        }
    }
    
    /**
     * Возобновляет все торренты
     */
    fun resumeAll() {
        // Same iteration as pauseAll, resuming each torrent.
        service?.torrents?.value?.keys?.forEach { infoHash ->
            service?.resumeTorrent(infoHash)
        }
    }
    
    /**
     * Сохраняет настройки
     */
    suspend fun saveSettings(settings: TorrentSettings) {
        // edit writes all ten keys in one transaction, and settingsFlow emits the new snapshot
        // afterwards.
        context.torrentSettingsDataStore.edit { prefs ->
            prefs[KEY_DOWNLOAD_PATH] = settings.downloadPath
            prefs[KEY_MAX_DOWNLOAD_SPEED] = settings.maxDownloadSpeed
            prefs[KEY_MAX_UPLOAD_SPEED] = settings.maxUploadSpeed
            prefs[KEY_MAX_CONNECTIONS] = settings.maxConnections
            prefs[KEY_ENABLE_DHT] = settings.enableDht
            prefs[KEY_ENABLE_LSD] = settings.enableLsd
            prefs[KEY_ENABLE_UPNP] = settings.enableUpnp
            prefs[KEY_ENABLE_NAT_PMP] = settings.enableNatPmp
            prefs[KEY_ENCRYPTION_MODE] = settings.encryptionMode.name
            prefs[KEY_SEQUENTIAL_DOWNLOAD] = settings.sequentialDownload
        }
        
        // Применяем к сервису если запущен
        service?.updateSettings(settings)
    }
    
    /**
     * Путь по умолчанию для загрузки
     */
    private fun getDefaultDownloadPath(): String {
        // Builds the path from the public Downloads directory plus a fixed two-level subfolder.
        return "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/RalsavikToolbox/Torrents"
    }
    
    /**
     * Проверяет есть ли торрент
     */
    fun hasTorrent(infoHash: String): Boolean {
        // "== true" turns the null result of an unbound service into false.
        return service?.torrents?.value?.containsKey(infoHash) == true
    }
    
    /**
     * Получает количество активных торрентов
     */
    fun getActiveTorrentsCount(): Int {
        // Counts every torrent whose state is not PAUSED, so five torrents with two paused give 3.
        // Returns 0 when unbound.
        return service?.torrents?.value?.count { it.value.state != TorrentState.PAUSED } ?: 0
    }
    
    /**
     * These key names identify values already stored in the DataStore; renaming one makes existing
     * saved values unreadable under the new name.
     */
    companion object {
        private val KEY_DOWNLOAD_PATH = stringPreferencesKey("download_path")
        private val KEY_MAX_DOWNLOAD_SPEED = intPreferencesKey("max_download_speed")
        private val KEY_MAX_UPLOAD_SPEED = intPreferencesKey("max_upload_speed")
        private val KEY_MAX_CONNECTIONS = intPreferencesKey("max_connections")
        private val KEY_ENABLE_DHT = booleanPreferencesKey("enable_dht")
        private val KEY_ENABLE_LSD = booleanPreferencesKey("enable_lsd")
        private val KEY_ENABLE_UPNP = booleanPreferencesKey("enable_upnp")
        private val KEY_ENABLE_NAT_PMP = booleanPreferencesKey("enable_nat_pmp")
        private val KEY_ENCRYPTION_MODE = stringPreferencesKey("encryption_mode")
        private val KEY_SEQUENTIAL_DOWNLOAD = booleanPreferencesKey("sequential_download")
    }
}
