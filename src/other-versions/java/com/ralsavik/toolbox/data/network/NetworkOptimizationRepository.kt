/*
 * Keeps the AI Unlock switch and the blocked-app set in a DataStore and starts or stops
 * ProxyPacVpnService to match. Enabling loads a PAC config through proxyPacService and merges in
 * the stored blocked apps. It sends the result to the service in a start intent, then polls
 * ProxyPacVpnServiceHolder.isRunning. Only once the service reports running is the flag stored as
 * true. Stopping resets the holder, stops the service and stores false, and changing the blocked
 * apps while the service runs restarts it with the new set.
 */
package com.ralsavik.toolbox.data.network

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.ralsavik.toolbox.domain.model.NetworkOptimizationConfig
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Репозиторий для управления конфигурацией сетевой оптимизации.
 *
 * Хранит настройки в DataStore.
 */
@Singleton
class NetworkOptimizationRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val proxyPacService: ProxyPacService
) {

    /**
     * Поток конфигурации
     */
    val configFlow: Flow<NetworkOptimizationConfig> = context.networkOptimizationDataStore.data.map { prefs ->
        NetworkOptimizationConfig(
            aiUnlockEnabled = prefs[KEY_AI_UNLOCK_ENABLED] ?: false,
            blockedApps = prefs[KEY_BLOCKED_APPS] ?: emptySet()
        )
    }

    /**
     * Включить/выключить AI Unlock (PAC туннелирование)
     */
    suspend fun toggleAiUnlock(enabled: Boolean): Result<Unit> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO. Enabling returns whatever startVpnWithPac reports.
        if (enabled) {
            startVpnWithPac()
        } else {
            stopVpn()
            // Disabling reports success once stopVpn returns, because forceStopVpnService swallows
            // its own exceptions.
            Result.success(Unit)
        }
    }

    /**
     * Запустить VPN с загруженным PAC
     */
    private suspend fun startVpnWithPac(): Result<Unit> {
        Log.d(TAG, "startVpnWithPac() called")

        // Получаем список заблокированных приложений из DataStore
        val config = configFlow.first()

        // Загружаем PAC
        Log.d(TAG, "Loading PAC config...")
        // The blocked apps were read just before this, so a set saved by setBlockedApps is already
        // in the snapshot.
        val pacResult = proxyPacService.loadProxyConfig()

        // On failure the PAC error is passed through, or a generic exception if there is none. The
        // stored flag is left unchanged.
        if (pacResult.isFailure) {
            val error = pacResult.exceptionOrNull()
            Log.e(TAG, "Failed to load PAC: ${error?.message}")
            return Result.failure(error ?: Exception("Не удалось загрузить PAC"))
        }

        // Обновляем конфиг с блокировками приложений
        val proxyConfig = pacResult.getOrThrow().copy(
            blockedApps = config.blockedApps
        )
        Log.d(TAG, "PAC loaded: ${proxyConfig.proxyHost}:${proxyConfig.proxyPort}, patterns=${proxyConfig.domainPatterns.size}")

        // Запускаем VPN сервис
        Log.d(TAG, "Starting VPN service...")
        try {
            val intent = Intent(context, ProxyPacVpnService::class.java).apply {
                action = "com.ralsavik.toolbox.vpn.START"
                putExtra("proxy_config", proxyConfig)
            }
            // On Android 8 and later the service must promote itself to the foreground soon after
            // this call.
            ContextCompat.startForegroundService(context, intent)
            Log.d(TAG, "startForegroundService() called")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service: ${e.message}", e)
            // The original exception only goes to the log; the caller gets a generic message.
            return Result.failure(Exception("Не удалось запустить сервис"))
        }

        // Ждем пока сервис полностью запустится
        Log.d(TAG, "Waiting for service to start...")
        // Polls at most 25 times with 200 ms gaps, about 5000 ms in total.
        val serviceStarted = waitForServiceStart()
        
        if (!serviceStarted) {
            Log.e(TAG, "Service did not start in time!")
            // Stops a service that might still come up late, so it cannot keep running while the
            // flag stays false.
            forceStopVpnService()
            return Result.failure(Exception("Сервис не запустился. Попробуйте ещё раз."))
        }

        Log.d(TAG, "Service started successfully!")

        // Сохраняем состояние
        context.networkOptimizationDataStore.edit { prefs ->
            prefs[KEY_AI_UNLOCK_ENABLED] = true
        }

        return Result.success(Unit)
    }

    /**
     * Остановить VPN сервис
     */
    internal suspend fun stopVpn() {
        forceStopVpnService()

        // Сохраняем состояние
        context.networkOptimizationDataStore.edit { prefs ->
            prefs[KEY_AI_UNLOCK_ENABLED] = false
        }
    }

    /**
     * Ждет пока сервис отметит себя как running
     */
    private suspend fun waitForServiceStart(): Boolean {
        // The first check happens without any delay, so a service that is already marked running
        // returns true at once.
        repeat(MAX_WAIT_ATTEMPTS) { attempt ->
            if (ProxyPacVpnServiceHolder.isRunning.value) {
                Log.d(TAG, "Service started after ${(attempt + 1) * WAIT_DELAY_MS}ms")
                return true
            }
            kotlinx.coroutines.delay(WAIT_DELAY_MS)
        }
        Log.w(TAG, "Timeout waiting for service (${MAX_WAIT_ATTEMPTS * WAIT_DELAY_MS}ms)")
        // One last check after the final delay catches a service that came up during the last 200
        // ms.
        return ProxyPacVpnServiceHolder.isRunning.value
    }

    /**
     * Принудительно останавливает VPN сервис
     */
    private fun forceStopVpnService() {
        // Сначала сбрасываем holder
        ProxyPacVpnServiceHolder.reset()

        // Затем отправляем команду остановки
        try {
            // The holder was reset above, so isRunning reads false even before the service handles
            // STOP. Exceptions are ignored so that callers still go on to store the flag.
            val intent = Intent(context, ProxyPacVpnService::class.java).apply {
                action = "com.ralsavik.toolbox.vpn.STOP"
            }
            context.startService(intent)
            context.stopService(Intent(context, ProxyPacVpnService::class.java))
        } catch (_: Exception) {
            // Игнорируем ошибки
        }
    }

    /**
     * Сохранить конфигурацию
     */
    suspend fun saveConfig(config: NetworkOptimizationConfig) {
        // Writes both values without starting or stopping the service, so the stored flag can
        // differ from the real service state.
        context.networkOptimizationDataStore.edit { prefs ->
            prefs[KEY_AI_UNLOCK_ENABLED] = config.aiUnlockEnabled
            prefs[KEY_BLOCKED_APPS] = config.blockedApps
        }
    }

    /**
     * Обновить список заблокированных приложений.
     * Если VPN запущен, перезапускает его с новым списком.
     */
    suspend fun setBlockedApps(apps: Set<String>): Result<Unit> {
        // Stored before any restart, because startVpnWithPac reads the blocked set from
        // configFlow.
        context.networkOptimizationDataStore.edit { prefs ->
            prefs[KEY_BLOCKED_APPS] = apps
        }

        // Если VPN запущен, перезапускаем с новыми приложениями
        if (ProxyPacVpnServiceHolder.isRunning.value) {
            // After this call isRunning is false, so the restart's wait cannot pass on the old
            // instance.
            forceStopVpnService()
            kotlinx.coroutines.delay(300)
            // A failed restart leaves the service stopped, so the stored flag is cleared to match.
            return toggleAiUnlock(true).onFailure { stopVpn() }
        }
        // If the service is not running, only the set is stored and the AI Unlock flag is left as
        // it was.
        return Result.success(Unit)
    }

    companion object {
        private const val TAG = "NetworkOptRepo"
        /**
         * Together with WAIT_DELAY_MS this gives the 25 × 200 ms = 5000 ms start timeout.
         */
        private const val MAX_WAIT_ATTEMPTS = 25
        private const val WAIT_DELAY_MS = 200L

        /**
         * These strings are the stored key names, so renaming them drops values that were saved
         * earlier.
         */
        private val KEY_AI_UNLOCK_ENABLED = booleanPreferencesKey("ai_unlock_enabled")
        private val KEY_BLOCKED_APPS = stringSetPreferencesKey("blocked_apps")
    }
}
