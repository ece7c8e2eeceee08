/*
 * Runs a libtorrent4j download session inside an Android foreground service and republishes its
 * state as StateFlows for the UI. Clients either bind through TorrentBinder and call methods
 * directly, or send intents with the ACTION_ constants. startSession loads the native library,
 * creates and starts a SessionManager on an IO coroutine scope, applies settings built from
 * TorrentSettings, and then launches a poller that runs once a second. Both the session alerts and
 * that poller feed updateTorrentInfo, which rebuilds one TorrentInfo per hex info hash.
 * torrentHandles caches handles under the same key, session is guarded by sessionLock, and
 * stopSession clears the session, the cache, the flows and the foreground notification.
 */
package com.ralsavik.toolbox.data.torrent

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.AddTorrentResult
import com.ralsavik.toolbox.domain.model.EncryptionMode
import com.ralsavik.toolbox.domain.model.FilePriority
import com.ralsavik.toolbox.domain.model.SessionStats
import com.ralsavik.toolbox.domain.model.TorrentFile
import com.ralsavik.toolbox.domain.model.TorrentInfo
import com.ralsavik.toolbox.domain.model.TorrentSettings
import com.ralsavik.toolbox.domain.model.TorrentState
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libtorrent4j.AlertListener
import org.libtorrent4j.LibTorrent
import org.libtorrent4j.Priority
import org.libtorrent4j.SessionHandle
import org.libtorrent4j.SessionManager
import org.libtorrent4j.SettingsPack
import org.libtorrent4j.Sha1Hash
import org.libtorrent4j.TorrentFlags
import org.libtorrent4j.TorrentHandle
import org.libtorrent4j.TorrentStatus
import org.libtorrent4j.alerts.AddTorrentAlert
import org.libtorrent4j.alerts.Alert
import org.libtorrent4j.alerts.MetadataReceivedAlert
import org.libtorrent4j.alerts.StateChangedAlert
import org.libtorrent4j.alerts.TorrentErrorAlert
import org.libtorrent4j.alerts.TorrentFinishedAlert
import org.libtorrent4j.alerts.TorrentRemovedAlert
import org.libtorrent4j.swig.error_code
import org.libtorrent4j.swig.libtorrent
import org.libtorrent4j.swig.settings_pack
import org.libtorrent4j.swig.torrent_flags_t

/**
 * Сервис для управления торрент-сессией
 * Загрузка нативной библиотеки происходит только при первом запуске сессии.
 */
class TorrentService : Service() {

    /**
     * Handed to every binding client; its getService gives callers this service instance directly,
     * so they can read the flows and call the methods below.
     */
    private val binder = TorrentBinder()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings, such as the
     * stats loop. All work launched here runs off the main thread, and the scope is cancelled only
     * after the stop job queued in onDestroy completes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Локальная блокировка для безопасной инициализации сессии
    private val sessionLock = Any()
    /**
     * Null before startSession assigns it, after a failed start and after stopSession. Assignments
     * and most reads go through sessionLock, so a reader sees either the live session or null,
     * never a half-built one.
     */
    private var session: SessionManager? = null

    // State
    private val _isInitializing = MutableStateFlow(false)
    /**
     * Set under sessionLock when startSession claims the start, and reset in that coroutine's
     * finally block on every outcome. While it is true, a second startSession call returns at
     * once.
     */
    val isInitializing: StateFlow<Boolean> = _isInitializing.asStateFlow()

    private val _initError = MutableStateFlow<String?>(null)
    /**
     * Reset to null at the start of each start attempt. Afterwards it holds the message of the
     * step that failed, or stays null if the session came up.
     */
    val initError: StateFlow<String?> = _initError.asStateFlow()

    private val _torrents = MutableStateFlow<Map<String, TorrentInfo>>(emptyMap())
    /**
     * Keyed by the hex string from infoHash().toHex(). torrentHandles and every infoHash parameter
     * below use the same key, so a hash in any other form finds nothing.
     */
    val torrents: StateFlow<Map<String, TorrentInfo>> = _torrents.asStateFlow()

    private val _sessionStats = MutableStateFlow(SessionStats())
    /**
     * Rebuilt once a second by updateSessionStats and reset to defaults by stopSession.
     */
    val sessionStats: StateFlow<SessionStats> = _sessionStats.asStateFlow()

    private val _settings = MutableStateFlow(TorrentSettings())
    /**
     * The only input to defaultSettings and getDownloadPath. It is replaced through
     * updateSettings, which also pushes the new values to a running session.
     */
    val settings: StateFlow<TorrentSettings> = _settings.asStateFlow()

    // Кэш торрент-хэндлов для быстрого доступа
    private val torrentHandles = ConcurrentHashMap<String, TorrentHandle>()

    /**
     * Returning null from types() subscribes the listener to every alert type; filtering by class
     * happens in handleAlert, which swallows its own exceptions, so nothing is thrown back into
     * the session's alert dispatch.
     */
    private val alertListener = object : AlertListener {
        override fun types(): IntArray? = null
        override fun alert(alert: Alert<*>) {
            handleAlert(alert)
        }
    }

    /**
     * True only when a session exists and reports running. During startup it stays false even
     * though isInitializing is true.
     */
    val isSessionActive: Boolean
        get() = synchronized(sessionLock) { session?.isRunning == true }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Publishes instance for getInstance and isRunning, and creates the channel before any
     * startForeground call can post to it.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        createNotificationChannel()
    }

    /**
     * Unknown or null actions fall through, and add actions with a missing extra are ignored. The
     * AddTorrentResult of a queued add is dropped, so intent callers get no result. START_STICKY
     * lets the system restart the service with a null intent, which matches no branch.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> startSession()
            ACTION_STOP -> stopSession()
            ACTION_ADD_MAGNET -> {
                val magnetUri = intent.getStringExtra(EXTRA_MAGNET_URI)
                if (magnetUri != null) {
                    // addMagnet starts the session itself when needed, so this action works
                    // without a prior ACTION_START.
                    scope.launch { addMagnet(magnetUri) }
                }
            }
            ACTION_ADD_FILE -> {
                val filePath = intent.getStringExtra(EXTRA_TORRENT_PATH)
                if (filePath != null) {
                    scope.launch { addTorrentFile(File(filePath)) }
                }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // stopSession only queues its work on scope, so scope is cancelled once that work is done.
        stopSession().invokeOnCompletion { scope.cancel() }
        instance = null
        super.onDestroy()
    }

    /**
     * The check and the claim share one lock, so two concurrent callers cannot both get past the
     * guard. Everything after startForeground runs asynchronously, so a caller should watch
     * isInitializing, initError and isSessionActive rather than assume the session runs on return.
     */
    fun startSession() {
        synchronized(sessionLock) {
            if (session?.isRunning == true || _isInitializing.value) return
            _isInitializing.value = true
        }

        // Runs on the caller's thread before the async work. The first notification is built from
        // whatever the flows hold at this moment.
        startForeground(NOTIFICATION_ID, createNotification())

        // Steps run in a fixed order: native library check, download folder creation (done only
        // for the mkdirs side effect of getDownloadPath), session construction, listener, start,
        // settings and poller. Each early return leaves session null and lets finally clear
        // isInitializing.
        scope.launch {
            _initError.value = null

            try {
                // Ленивая проверка native-библиотеки
                if (!tryLoadNativeLibrary()) {
                    // tryLoadNativeLibrary records the reason in nativeLibraryError; the fixed
                    // text is used only if no reason was recorded.
                    _initError.value = nativeLibraryError ?: "Нативная библиотека недоступна"
                    return@launch
                }

                // Создаёт папку загрузок, если её нет
                getDownloadPath()

                val newSession = try {
                    SessionManager()
                } catch (e: Exception) {
                    _initError.value = "Не удалось создать сессию: ${e.message}"
                    return@launch
                }

                // The session is published before start, so a stopSession that runs during startup
                // can still take and stop it. isSessionActive stays false until isRunning turns
                // true.
                synchronized(sessionLock) { session = newSession }

                // The listener is attached before start so alerts raised while the session comes
                // up are delivered.
                newSession.addListener(alertListener)

                try {
                    newSession.start()
                } catch (e: Exception) {
                    _initError.value = "Не удалось запустить сессию: ${e.message}"
                    synchronized(sessionLock) { session = null }
                    return@launch
                }

                // Settings are applied 200 ms after start, not at construction, so the session
                // runs briefly on libtorrent4j's defaults.
                delay(200)

                try {
                    val baseSettings = defaultSettings()
                    // A failure here is ignored, and the session keeps running on whatever
                    // settings it already had.
                    newSession.applySettings(baseSettings)
                } catch (e: Exception) {
                    // Не критично — продолжим
                }

                // Must follow a successful start: the poller's loop condition needs
                // session?.isRunning to be true, or it exits on its first check.
                startStatsUpdater()
                updateNotification()

            } catch (e: UnsatisfiedLinkError) {
                _initError.value = "Ошибка нативной библиотеки: ${e.message}"
                synchronized(sessionLock) { session = null }
            } catch (e: Exception) {
                _initError.value = "Ошибка запуска: ${e.message}"
                synchronized(sessionLock) { session = null }
            } finally {
                // Runs on every path, including the early return@launch exits and both catch
                // blocks.
                _isInitializing.value = false
            }
        }
    }

    /**
     * Returns the Job so onDestroy can cancel the scope after this work finishes. The session is
     * taken and nulled in one locked step, so of two overlapping stops only one stops the session
     * and the other just clears state. Nulling it also ends the stats loop at its next check.
     * Every call stops the whole service, not just the session.
     */
    fun stopSession(): Job {
        return scope.launch {
            try {
                val currentSession = synchronized(sessionLock) {
                    val s = session
                    session = null
                    s
                }

                if (currentSession != null) {
                    try {
                        currentSession.removeListener(alertListener)
                        currentSession.stop()
                    } catch (e: Exception) {
                        // Игнорируем ошибки при остановке
                    }
                }

                // The cache and flows are cleared after the native stop, so nothing still refers
                // to handles of the stopped session.
                torrentHandles.clear()
                _torrents.value = emptyMap()
                _sessionStats.value = SessionStats()

                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            } catch (e: Exception) {
                // Игнорируем все ошибки при остановке
            }
        }
    }

    /**
     * Builds a fresh pack from the current TorrentSettings on every call, so startSession and
     * updateSettings apply the same values. Speed limits are multiplied by 1024: a
     * maxDownloadSpeed of 500 becomes 512000.
     */
    private fun defaultSettings(): SettingsPack {
        val s = _settings.value
        return SettingsPack().apply {
            setString(settings_pack.string_types.user_agent.swigValue(), "RalsavikToolbox/1.0")
            setInteger(settings_pack.int_types.download_rate_limit.swigValue(), s.maxDownloadSpeed * 1024)
            setInteger(settings_pack.int_types.upload_rate_limit.swigValue(), s.maxUploadSpeed * 1024)
            setInteger(settings_pack.int_types.connections_limit.swigValue(), s.maxConnections)
            setBoolean(settings_pack.bool_types.enable_dht.swigValue(), s.enableDht)
            setBoolean(settings_pack.bool_types.enable_lsd.swigValue(), s.enableLsd)
            setBoolean(settings_pack.bool_types.enable_upnp.swigValue(), s.enableUpnp)
            setBoolean(settings_pack.bool_types.enable_natpmp.swigValue(), s.enableNatPmp)
            
            // Each mode writes one fixed policy code to both the incoming and the outgoing
            // setting, so the two directions always match.
            when (s.encryptionMode) {
                EncryptionMode.DISABLED -> {
                    setInteger(settings_pack.int_types.in_enc_policy.swigValue(), 2)
                    setInteger(settings_pack.int_types.out_enc_policy.swigValue(), 2)
                }
                EncryptionMode.ENABLED -> {
                    setInteger(settings_pack.int_types.in_enc_policy.swigValue(), 1)
                    setInteger(settings_pack.int_types.out_enc_policy.swigValue(), 1)
                }
                EncryptionMode.FORCED -> {
                    setInteger(settings_pack.int_types.in_enc_policy.swigValue(), 0)
                    setInteger(settings_pack.int_types.out_enc_policy.swigValue(), 0)
                }
            }
            
            // The alert queue is capped at 1000, and announcing to all trackers and all tiers is
            // always on, whatever TorrentSettings holds.
            setInteger(settings_pack.int_types.alert_queue_size.swigValue(), 1000)
            setBoolean(settings_pack.bool_types.announce_to_all_trackers.swigValue(), true)
            setBoolean(settings_pack.bool_types.announce_to_all_tiers.swigValue(), true)
        }
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 seconds), for a session started on demand.
     * Success means the magnet was handed to the session: the torrent appears in torrents only
     * after AddTorrentAlert or the next poll, and its name only after metadata arrives. A
     * malformed link makes download or the parse throw, and the exception is returned as Error.
     */
    suspend fun addMagnet(magnetUri: String): AddTorrentResult {
        // Если сессия не запущена - пытаемся запустить
        if (session == null || !isSessionActive) {
            startSession()
            // Ждём пока сессия запустится (до 10 секунд)
            var attempts = 0
            // do-while waits at least one 100 ms step even when startSession returned at once
            // because another start was already in progress.
            do {
                delay(100)
                attempts++
            } while ((session == null || !isSessionActive) && attempts < 100)
            
            // Проверяем ещё раз
            if (session == null || !isSessionActive) {
                return AddTorrentResult.Error("Не удалось запустить сессию. Попробуйте ещё раз.")
            }
        }

        // Двойная проверка что сессия действительно активна
        val currentSession = synchronized(sessionLock) { session }
        // Re-read under the lock, because a stop can clear the session between the wait above and
        // this point.
        if (currentSession == null || !currentSession.isRunning) {
            return AddTorrentResult.Error("Сессия не активна")
        }

        return withContext(Dispatchers.IO) {
            try {
                // getDownloadPath also creates the folder, so the save directory exists before the
                // session writes to it.
                val saveDir = File(getDownloadPath())
                currentSession.download(magnetUri, saveDir, torrent_flags_t())
                // The result is parsed from the magnet text, not taken from the session: the best
                // info hash in hex, whether the link carries it as hex or base32.
                val infoHash = libtorrent.parse_magnet_uri(magnetUri, error_code()).info_hashes.get_best().to_hex()
                AddTorrentResult.Success(infoHash)
            } catch (e: Exception) {
                AddTorrentResult.Error("Не удалось добавить торрент: ${e.message}")
            }
        }
    }

    /**
     * Same on-demand start and 10-second wait as addMagnet. Building the libtorrent4j TorrentInfo
     * parses the file up front, so an unreadable or invalid file throws and is returned as Error.
     * The returned hash uses the same toHex form as the keys in torrents.
     */
    suspend fun addTorrentFile(file: File): AddTorrentResult {
        // Если сессия не запущена - пытаемся запустить
        if (session == null || !isSessionActive) {
            startSession()
            // Ждём пока сессия запустится (до 10 секунд)
            var attempts = 0
            do {
                delay(100)
                attempts++
            } while ((session == null || !isSessionActive) && attempts < 100)
            
            // Проверяем ещё раз
            if (session == null || !isSessionActive) {
                return AddTorrentResult.Error("Не удалось запустить сессию. Попробуйте ещё раз.")
            }
        }

        // Двойная проверка что сессия действительно активна
        val currentSession = synchronized(sessionLock) { session }
        if (currentSession == null || !currentSession.isRunning) {
            return AddTorrentResult.Error("Сессия не активна")
        }

        return withContext(Dispatchers.IO) {
            try {
                val torrentInfo = org.libtorrent4j.TorrentInfo(file)
                currentSession.download(torrentInfo, File(getDownloadPath()))
                AddTorrentResult.Success(torrentInfo.infoHash().toHex())
            } catch (e: Exception) {
                AddTorrentResult.Error("Не удалось добавить торрент: ${e.message}")
            }
        }
    }

    /**
     * findHandle runs on the caller's thread; reading status and switching state runs on IO. A
     * hash no known handle matches returns without any effect or error.
     */
    fun togglePause(infoHash: String) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                // Paused means the PAUSED bit survives masking the status flags with PAUSED; other
                // set flags do not change the result.
                val isPaused = handle.status().flags().and_(TorrentFlags.PAUSED).eq(TorrentFlags.PAUSED)
                if (isPaused) {
                    handle.resume()
                } else {
                    handle.pause()
                }
                // Refreshes the entry right away instead of waiting up to a second for the poller.
                updateTorrentInfo(handle)
            } catch (e: Exception) {
                // Ошибка переключения паузы
            }
        }
    }

    /**
     * Unknown hashes are ignored. Pausing an already paused torrent is simply repeated.
     */
    fun pauseTorrent(infoHash: String) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                handle.pause()
                updateTorrentInfo(handle)
            } catch (e: Exception) {
                // Ошибка постановки на паузу
            }
        }
    }

    /**
     * Unknown hashes are ignored, as in pauseTorrent.
     */
    fun resumeTorrent(infoHash: String) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                handle.resume()
                updateTorrentInfo(handle)
            } catch (e: Exception) {
                // Ошибка возобновления
            }
        }
    }

    /**
     * With deleteFiles the session also deletes downloaded data; without it, the files stay on
     * disk. Local entries are dropped at once, without waiting for TorrentRemovedAlert, which
     * handleAlert ignores. If the session was stopped in the meantime, the calls through the null
     * session do nothing, but the entries are still dropped.
     */
    fun removeTorrent(infoHash: String, deleteFiles: Boolean = false) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                val currentSession = synchronized(sessionLock) { session }
                if (deleteFiles) {
                    currentSession?.remove(handle, SessionHandle.DELETE_FILES)
                } else {
                    currentSession?.remove(handle)
                }
                torrentHandles.remove(infoHash)
                _torrents.update { it.filterKeys { key -> key != infoHash } }
                updateNotification()
            } catch (e: Exception) {
                // Ошибка удаления
            }
        }
    }

    /**
     * Sets or clears only the sequential-download flag and leaves the other torrent flags as they
     * are.
     */
    fun setSequentialDownload(infoHash: String, enabled: Boolean) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                if (enabled) {
                    handle.setFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
                } else {
                    handle.unsetFlags(TorrentFlags.SEQUENTIAL_DOWNLOAD)
                }
                updateTorrentInfo(handle)
            } catch (e: Exception) {
                // Ошибка смены режима загрузки
            }
        }
    }

    /**
     * FilePriority.value is converted to Int and mapped through Priority.fromSwig. An out-of-range
     * fileIndex or an unmapped value throws inside the coroutine and is swallowed.
     */
    fun setFilePriority(infoHash: String, fileIndex: Int, priority: FilePriority) {
        val handle = findHandle(infoHash) ?: return
        scope.launch(Dispatchers.IO) {
            try {
                handle.filePriority(fileIndex, Priority.fromSwig(priority.value.toInt()))
                updateTorrentInfo(handle)
            } catch (e: Exception) {
                // Ошибка смены приоритета файла
            }
        }
    }

    /**
     * The new settings are stored even without a session, and the next startSession picks them up.
     * The session is captured before the launch, so a stop that runs in between leaves the
     * coroutine applying to the old session, and any failure there is swallowed.
     */
    fun updateSettings(newSettings: TorrentSettings) {
        _settings.value = newSettings
        val currentSession = synchronized(sessionLock) { session }
        if (currentSession != null) {
            scope.launch(Dispatchers.IO) {
                try {
                    currentSession.applySettings(defaultSettings())
                } catch (e: Exception) {
                    // Ошибка применения настроек
                }
            }
        }
    }

    /**
     * Reads the last published snapshot, which can be up to a second old; it never queries the
     * session.
     */
    fun getTorrentInfo(infoHash: String): TorrentInfo? {
        return _torrents.value[infoHash]
    }

    /**
     * Runs synchronously on the caller's thread and calls into the native session. It returns an
     * empty list for an unknown hash, before metadata arrives (torrentFile() is null) and on any
     * error. Priorities with no matching FilePriority become NORMAL, any priority above 0 counts
     * as downloading, and progress is fixed at 0f.
     */
    fun getTorrentFiles(infoHash: String): List<TorrentFile> {
        val handle = findHandle(infoHash) ?: return emptyList()

        return try {
            val torrentInfo = handle.torrentFile() ?: return emptyList()
            val files = torrentInfo.files()
            val priorities = handle.filePriorities()

            (0 until torrentInfo.numFiles()).map { index ->
                val priorityValue = priorities[index].swig()
                TorrentFile(
                    index = index,
                    path = files.filePath(index),
                    name = files.fileName(index),
                    size = files.fileSize(index),
                    progress = 0f,
                    priority = FilePriority.entries.firstOrNull { it.value == priorityValue } ?: FilePriority.NORMAL,
                    isDownloading = priorityValue > 0
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * A cached handle is used only while still valid; an invalid one is evicted and replaced by a
     * session lookup. A string that is not valid hex makes parseHex throw, and the method then
     * returns null. Only valid handles are cached.
     */
    private fun findHandle(infoHash: String): TorrentHandle? {
        val cached = torrentHandles[infoHash]
        if (cached != null && cached.isValid) {
            return cached
        }
        
        if (cached != null) {
            torrentHandles.remove(infoHash)
        }
        
        val currentSession = synchronized(sessionLock) { session } ?: return null
        return try {
            val sha1 = Sha1Hash.parseHex(infoHash)
            val handle = currentSession.find(sha1)
            if (handle != null && handle.isValid) {
                torrentHandles[infoHash] = handle
                handle
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Four alert kinds refresh their torrent's entry and re-cache its handle; a finished torrent
     * also refreshes the service notification and posts a completion notice. Error and removed
     * alerts do nothing, and an AddTorrentAlert that carries an error is skipped.
     */
    private fun handleAlert(alert: Alert<*>) {
        try {
            when (alert) {
                is TorrentFinishedAlert -> {
                    val handle = alert.handle()
                    if (handle.isValid) {
                        val hash = handle.infoHash().toHex()
                        val torrentName = handle.status().name()
                        torrentHandles[hash] = handle
                        updateTorrentInfo(handle)
                        updateNotification()
                        showDownloadCompleteNotification(torrentName)
                    }
                }

                is TorrentErrorAlert -> {
                }

                is TorrentRemovedAlert -> {
                }

                is MetadataReceivedAlert -> {
                    val handle = alert.handle()
                    if (handle.isValid) {
                        val hash = handle.infoHash().toHex()
                        torrentHandles[hash] = handle
                        updateTorrentInfo(handle)
                    }
                }

                is StateChangedAlert -> {
                    val handle = alert.handle()
                    if (handle.isValid) {
                        val hash = handle.infoHash().toHex()
                        torrentHandles[hash] = handle
                        updateTorrentInfo(handle)
                    }
                }

                is AddTorrentAlert -> {
                    if (!alert.error().isError) {
                        val handle = alert.handle()
                        if (handle.isValid) {
                            val hash = handle.infoHash().toHex()
                            torrentHandles[hash] = handle
                            updateTorrentInfo(handle)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ошибка обработки алерта
        }
    }

    /**
     * One pass a second while the coroutine is active and a running session is assigned. The order
     * matters: the torrent refresh re-caches handles before updateSessionStats sums over that
     * cache. An exception skips the rest of that pass, and the loop goes on.
     */
    private fun startStatsUpdater() {
        scope.launch(Dispatchers.IO) {
            while (isActive && session?.isRunning == true) {
                try {
                    updateAllTorrentsInfo()
                    updateSessionStats()
                    updateNotification()
                } catch (e: Exception) {
                    // Ошибка обновления статистики
                }
                delay(1000)
            }
        }
    }

    /**
     * Walks the raw handle list from the swig session and wraps each entry in a TorrentHandle. One
     * broken torrent is skipped without stopping the pass.
     */
    private fun updateAllTorrentsInfo() {
        val currentSession = synchronized(sessionLock) { session } ?: return
        
        try {
            val torrents = currentSession.swig().get_torrents()
            val count = torrents.size()
            // Collects the hashes the session still reports, so entries for torrents that left the
            // session by any route are pruned below.
            val activeHashes = mutableSetOf<String>()
            
            for (i in 0 until count) {
                try {
                    val torrentHandle = torrents.get(i)
                    val handle = TorrentHandle(torrentHandle)
                    if (handle.isValid) {
                        val hash = handle.infoHash().toHex()
                        activeHashes.add(hash)
                        torrentHandles[hash] = handle
                        updateTorrentInfo(handle)
                    }
                } catch (e: Exception) {
                    // Игнорируем ошибки при обработке отдельных торрентов
                }
            }
            
            // Удаляем торренты, которые больше не активны
            val staleHashes = torrentHandles.keys.toSet() - activeHashes
            // Example: the session reports A and B while the cache holds A, B and C, so C is
            // removed from the cache and from torrents.
            staleHashes.forEach { hash ->
                torrentHandles.remove(hash)
                _torrents.update { it.filterKeys { key -> key != hash } }
            }
        } catch (e: Exception) {
            // Ошибка получения списка торрентов
        }
    }

    /**
     * Turns one handle's status into a TorrentInfo and puts it under its hex hash, replacing any
     * older entry in one atomic update. Invalid handles and any exception leave the map unchanged.
     */
    private fun updateTorrentInfo(handle: TorrentHandle) {
        try {
            if (!handle.isValid) return

            val status = handle.status()
            val infoHash = handle.infoHash().toHex()

            // Any state not listed here, including states added by the library, becomes UNKNOWN.
            val state = when (status.state()) {
                TorrentStatus.State.CHECKING_FILES -> TorrentState.CHECKING_FILES
                TorrentStatus.State.DOWNLOADING_METADATA -> TorrentState.DOWNLOADING_METADATA
                TorrentStatus.State.DOWNLOADING -> TorrentState.DOWNLOADING
                TorrentStatus.State.FINISHED -> TorrentState.FINISHED
                TorrentStatus.State.SEEDING -> TorrentState.SEEDING
                TorrentStatus.State.CHECKING_RESUME_DATA -> TorrentState.CHECKING_RESUME_DATA
                else -> TorrentState.UNKNOWN
            }

            val statusFlags = status.flags()
            val isPaused = statusFlags.and_(TorrentFlags.PAUSED).eq(TorrentFlags.PAUSED)
            val hasSequential = statusFlags.and_(TorrentFlags.SEQUENTIAL_DOWNLOAD)
                .eq(TorrentFlags.SEQUENTIAL_DOWNLOAD)

            // Получаем путь сохранения через savePath()
            val downloadPath = try {
                // Prefers the path the session reports; the fallback below is used only if that
                // call throws.
                handle.savePath()
            } catch (e: Exception) {
                // Uses the same default as getDownloadPath but does not create the folder.
                _settings.value.downloadPath.takeIf { it.isNotEmpty() }
                    ?: "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/RalsavikToolbox/Torrents"
            }

            // The PAUSED flag overrides the session state, so a paused torrent shows as PAUSED
            // whatever it was doing. An empty name, as before metadata arrives, shows a
            // placeholder. Sizes count only the wanted part of the torrent.
            val torrentInfo = TorrentInfo(
                infoHash = infoHash,
                name = status.name().ifEmpty { "Загрузка метаданных..." },
                state = if (isPaused) TorrentState.PAUSED else state,
                progress = status.progress(),
                downloadSpeed = status.downloadRate().toLong(),
                uploadSpeed = status.uploadRate().toLong(),
                totalSize = status.totalWanted(),
                downloadedSize = status.totalWantedDone(),
                uploadedSize = status.allTimeUpload(),
                peers = status.numPeers(),
                seeds = status.numSeeds(),
                eta = calculateEta(status),
                savePath = downloadPath,
                isPaused = isPaused,
                isSequential = hasSequential
            )

            _torrents.update { it + (infoHash to torrentInfo) }
        } catch (e: Exception) {
            // Игнорируем ошибки обновления информации о торренте
        }
    }

    /**
     * Seconds left as remaining wanted bytes divided by the current rate, truncated: 10,000,000
     * bytes at 500,000 bytes per second gives 20. A rate of zero or less yields null (unknown),
     * and nothing left yields 0.
     */
    private fun calculateEta(status: TorrentStatus): Long? {
        val downloadRate = status.downloadRate()
        if (downloadRate <= 0) return null

        val remaining = status.totalWanted() - status.totalWantedDone()
        return if (remaining > 0) remaining / downloadRate else 0
    }

    /**
     * Sums over the cached handles rather than the session list, so it relies on the torrent
     * refresh that runs just before it in the poller. Downloaded bytes use totalDone, while
     * TorrentInfo sizes use the wanted totals, so the two can differ when files are skipped. A
     * failing DHT stats call reports 0 nodes.
     */
    private fun updateSessionStats() {
        val currentSession = synchronized(sessionLock) { session } ?: return
        
        try {
            val handles = torrentHandles.values
            
            var downloadSpeed = 0L
            var uploadSpeed = 0L
            var activeCount = 0
            var pausedCount = 0
            var downloadedBytes = 0L
            var uploadedBytes = 0L
            var connectedPeers = 0
            
            for (handle in handles) {
                try {
                    if (handle.isValid) {
                        val status = handle.status()
                        downloadSpeed += status.downloadRate()
                        uploadSpeed += status.uploadRate()
                        downloadedBytes += status.totalDone()
                        uploadedBytes += status.allTimeUpload()
                        connectedPeers += status.numPeers()
                        if (status.flags().and_(TorrentFlags.PAUSED).eq(TorrentFlags.PAUSED)) {
                            pausedCount++
                        } else {
                            activeCount++
                        }
                    }
                } catch (e: Exception) {
                    // Игнорируем ошибки для отдельных торрентов
                }
            }

            val dhtNodes = try {
                currentSession.stats().dhtNodes().toInt()
            } catch (e: Exception) {
                0
            }

            // Replaced as a whole, so readers never see a mix of old and new counters.
            _sessionStats.value = SessionStats(
                totalDownloaded = downloadedBytes,
                totalUploaded = uploadedBytes,
                downloadSpeed = downloadSpeed,
                uploadSpeed = uploadSpeed,
                activeTorrents = activeCount,
                pausedTorrents = pausedCount,
                connectedPeers = connectedPeers,
                dhtNodes = dhtNodes
            )
        } catch (e: Exception) {
            // Ошибка получения статистики
        }
    }

    /**
     * An empty setting falls back to a fixed folder under the public Downloads directory. The
     * mkdirs result is ignored, so the returned path may still not exist if creation failed.
     */
    private fun getDownloadPath(): String {
        val settings = _settings.value
        val path = settings.downloadPath.ifEmpty {
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}/RalsavikToolbox/Torrents"
        }

        File(path).mkdirs()
        return path
    }

    /**
     * Low importance keeps the ongoing service notification silent. Creating a channel with an
     * existing ID does not duplicate it.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Torrent загрузки",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Уведомления о загрузке торрентов"
            setShowBadge(false)
        }

        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * The text is built from the current flows each time: emptiness comes from torrents, the count
     * from sessionStats.activeTorrents, and the speed part appears only if either speed is above
     * zero.
     */
    private fun createNotification(): Notification {
        val stats = _sessionStats.value
        val torrents = _torrents.value

        val title = "Torrent-клиент"
        val text = buildString {
            if (torrents.isEmpty()) {
                append("Нет активных загрузок")
            } else {
                append("${stats.activeTorrents} активных")
                if (stats.downloadSpeed > 0 || stats.uploadSpeed > 0) {
                    append(" • ↓${TorrentInfo.formatSpeed(stats.downloadSpeed)}")
                    append(" ↑${TorrentInfo.formatSpeed(stats.uploadSpeed)}")
                }
            }
        }

        // SINGLE_TOP with the navigate_to extra reuses an activity already on top. FLAG_IMMUTABLE
        // is required for PendingIntents on newer Android versions.
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("navigate_to", "torrent")
        }
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /**
     * Reposts under NOTIFICATION_ID, replacing the foreground notification in place. It is called
     * once a second by the poller and after removals and completions.
     */
    private fun updateNotification() {
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, createNotification())
        } catch (e: Exception) {
            // Ошибка обновления уведомления
        }
    }

    /**
     * Posts to a separate high-importance channel, which is created on every call. Because all
     * completion notices use request code 0 with FLAG_UPDATE_CURRENT, they share one
     * PendingIntent.
     */
    private fun showDownloadCompleteNotification(torrentName: String) {
        try {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            
            // Создаём канал для уведомлений о завершении (если ещё не создан)
            val channel = NotificationChannel(
                "torrent_complete",
                "Завершённые загрузки",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Уведомления о завершении загрузки торрентов"
                enableVibration(true)
            }
            // Calling this again with the same channel ID does not create a second channel.
            notificationManager.createNotificationChannel(channel)

            val intent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("navigate_to", "torrent")
            }
            val pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val notification = NotificationCompat.Builder(this, "torrent_complete")
                .setContentTitle("Загрузка завершена")
                .setContentText(torrentName)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .build()

            // Используем уникальный ID для каждого уведомления
            val notificationId = System.currentTimeMillis().toInt()
            notificationManager.notify(notificationId, notification)
        } catch (e: Exception) {
            // Ошибка показа уведомления о завершении
        }
    }

    /**
     * Lets a bound client get this instance directly; it works only inside the same process.
     */
    inner class TorrentBinder : Binder() {
        fun getService(): TorrentService = this@TorrentService
    }

    /**
     * Public action strings and extras form the intent interface handled in onStartCommand.
     */
    companion object {
        const val ACTION_START = "com.ralsavik.toolbox.torrent.START"
        const val ACTION_STOP = "com.ralsavik.toolbox.torrent.STOP"
        const val ACTION_ADD_MAGNET = "com.ralsavik.toolbox.torrent.ADD_MAGNET"
        const val ACTION_ADD_FILE = "com.ralsavik.toolbox.torrent.ADD_FILE"

        const val EXTRA_MAGNET_URI = "magnet_uri"
        const val EXTRA_TORRENT_PATH = "torrent_path"

        private const val CHANNEL_ID = "torrent_service"
        private const val NOTIFICATION_ID = 2001

        // Ленивая загрузка native-библиотеки
        private val nativeLibraryLoaded = AtomicBoolean(false)

        /**
         * Holds the message of the last failed load attempt; it is cleared on success and can be
         * written only inside the companion.
         */
        var nativeLibraryError: String? = null
            private set

        /**
         * True only after a probe succeeded, not merely because the library could load.
         */
        val isNativeLibraryAvailable: Boolean
            get() = nativeLibraryLoaded.get()

        @Synchronized
        fun tryLoadNativeLibrary(): Boolean {
            if (nativeLibraryLoaded.get()) return true

            return try {
                LibTorrent.version()
                nativeLibraryLoaded.set(true)
                nativeLibraryError = null
                true
            } catch (e: UnsatisfiedLinkError) {
                nativeLibraryError = "Не удалось загрузить нативную библиотеку: ${e.message}"
                false
            } catch (e: Exception) {
                nativeLibraryError = "Ошибка инициализации: ${e.message}"
                false
            }
        }

        /**
         * Set in onCreate and cleared in onDestroy, so it is non-null only while the service
         * exists.
         */
        private var instance: TorrentService? = null

        fun getInstance(): TorrentService? = instance

        /**
         * True only with a live service and a running session; an initializing session counts as
         * not running.
         */
        fun isRunning(): Boolean = instance?.isSessionActive == true
    }
}
