/*
 * Keeps a rolling record of proxied connections. recordProxyEvent builds an event keyed by the
 * lowercased host, then on an IO coroutine puts it at the front of a capped event list and bumps
 * that host's counter in a concurrent map. After each bump the map is sorted by connection count
 * and the busiest hosts are published through networkLogs. clearLogs empties the map and both
 * flows on the caller's thread.
 */
package com.ralsavik.toolbox.data.network

import android.content.Context
import android.content.pm.PackageManager
import com.ralsavik.toolbox.domain.model.AppNetworkStats
import com.ralsavik.toolbox.domain.model.ConnectionDirection
import com.ralsavik.toolbox.domain.model.NetworkConnectionEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Aggregates per-host connection statistics and recent proxy connection events.
 */
@Singleton
class NetworkLogRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * SupervisorJob stops one failed event update from cancelling the scope and every later
     * update.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val packageManager = context.packageManager

    /**
     * Holds every host seen since the last clearLogs, keyed by normalizeKey, with no size limit.
     */
    private val appStats = ConcurrentHashMap<String, AppNetworkStats>()
    private val _networkLogs = MutableStateFlow<List<AppNetworkStats>>(emptyList())
    val networkLogs: StateFlow<List<AppNetworkStats>> = _networkLogs.asStateFlow()

    private val _connectionEvents = MutableStateFlow<List<NetworkConnectionEvent>>(emptyList())
    val connectionEvents: StateFlow<List<NetworkConnectionEvent>> = _connectionEvents.asStateFlow()

    val isVpnActive: StateFlow<Boolean> = ProxyPacVpnServiceHolder.isRunning()

    fun recordProxyEvent(host: String?, ip: String?, port: Int, protocol: String) {
        val now = System.currentTimeMillis()
        // Null and blank hosts all share the key "unknown", so their counts merge into one entry.
        val packageKey = normalizeKey(host)
        val appName = resolveAppName(packageKey, host)
        val remoteIp = ip ?: "0.0.0.0"

        val event = NetworkConnectionEvent(
            uid = packageKey,
            appName = appName,
            destination = host,
            targetIp = remoteIp,
            port = port,
            protocol = protocol,
            timestamp = now,
            direction = ConnectionDirection.OUTBOUND
        )

        // The event is applied later on the IO scope, so the flows have not changed yet when this
        // method returns.
        scope.launch {
            // Newest first: with the limit of 100, the 101st event pushes out the oldest one.
            _connectionEvents.update { events ->
                (listOf(event) + events).take(CONNECTION_HISTORY_LIMIT)
            }

            // compute updates the entry atomically, so parallel events for one host are all counted.
            appStats.compute(packageKey) { _, existing ->
                existing?.copy(
                    connectionCount = existing.connectionCount + 1,
                    lastSeen = now
                ) ?: AppNetworkStats(
                    uid = packageKey,
                    appName = appName,
                    bytesSent = 0L,
                    bytesReceived = 0L,
                    connectionCount = 1,
                    lastSeen = now
                )
            }
            // Only the 40 busiest hosts are published, but appStats itself keeps every host until
            // clearLogs. update retries if another event published first, so an older snapshot
            // cannot replace a newer one.
            _networkLogs.update {
                // With 50 hosts tracked, the 10 with the fewest connections are left out of the
                // published list.
                appStats.values
                    .sortedByDescending { it.connectionCount }
                    .take(APP_LIMIT)
            }
        }
    }

    /**
     * Runs outside scope, so an update launched before this call can still add its host again
     * afterwards.
     */
    fun clearLogs() {
        appStats.clear()
        _networkLogs.value = emptyList()
        _connectionEvents.value = emptyList()
    }

    /**
     * A non-blank host is returned as is. Otherwise packageKey is looked up as a package name, and
     * if that lookup throws, packageKey itself is returned.
     */
    private fun resolveAppName(packageKey: String, host: String?): String {
        return host?.takeIf { it.isNotBlank() } ?: runCatching {
            val info = packageManager.getApplicationInfo(packageKey, 0)
            packageManager.getApplicationLabel(info).toString()
        }.getOrDefault(packageKey)
    }

    /**
     * Uses the default locale, so "Example.COM" becomes "example.com".
     */
    private fun normalizeKey(host: String?): String {
        return host?.takeIf { it.isNotBlank() }?.lowercase(Locale.getDefault()) ?: "unknown"
    }

    companion object {
        private const val CONNECTION_HISTORY_LIMIT = 100
        private const val APP_LIMIT = 40
    }
}
