/*
 * Keeps a per-app tally of network bytes and a short feed of recent IPv4 connections. A coroutine
 * loop started from init polls every MONITOR_INTERVAL: collectNetworkStats lists installed apps,
 * tries NetworkStatsManager summaries over the last STATS_WINDOW and, if that yields nothing,
 * falls back to TrafficStats deltas against per-uid baselines, then prunes appStats and publishes
 * it to monitoredApps. Separately, callers pass raw packets to analyzePacket, which learns
 * IP-to-domain pairs from DNS answers, resolves the owning app and prepends an event to
 * connectionFeed. appStats is shared by the polling loop and packet analysis. After shutdown the
 * scope is cancelled, so the loop cannot run again.
 */
package com.ralsavik.toolbox.data.network

import android.app.AppOpsManager
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.os.Build
import com.ralsavik.toolbox.domain.model.AppNetworkStats
import com.ralsavik.toolbox.domain.model.ConnectionDirection
import com.ralsavik.toolbox.domain.model.NetworkConnectionEvent
import java.net.InetSocketAddress
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Мониторинг сетевого трафика на уровне Android.
 *
 * Два источника:
 * 1. NetworkStatsManager API — требует Usage Access
 * 2. TrafficStats uid-level счётчики — fallback
 *
 * Связка IP → домен через DNS-ответы в packets.
 */
class TrafficMonitor(private val context: Context) {

    /**
     * SupervisorJob keeps a failed child from cancelling the scope; the whole scope is cancelled
     * only in shutdown.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Handle of the polling loop; start checks it so that a second loop is not launched.
     */
    private var monitorJob: Job? = null

    private val packageManager = context.packageManager

    /**
     * The safe cast yields null where the service is absent, which makes collectViaNetworkStats
     * return false and sends each poll to TrafficStats.
     */
    private val networkStatsManager =
        context.getSystemService(Context.NETWORK_STATS_SERVICE) as? NetworkStatsManager

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** packageName → накопленная статистика приложения */
    private val appStats = ConcurrentHashMap<String, AppNetworkStats>()

    /**
     * Reassigned after every poll with only the apps whose total is above zero, largest total
     * first.
     */
    private val _monitoredApps = MutableStateFlow<List<AppNetworkStats>>(emptyList())
    val monitoredApps: StateFlow<List<AppNetworkStats>> = _monitoredApps

    /**
     * Filled only by parseDnsResponse from A answers; a later answer for the same IP overwrites
     * the domain.
     */
    private val ipToDomain = ConcurrentHashMap<String, String>()

    /** Снапшот uid → (upload, download) для расчёта дельты */
    private val uidSnapshots = ConcurrentHashMap<Int, UidSnapshot>()

    /** Лента соединений */
    private val connectionEvents = ArrayDeque<NetworkConnectionEvent>()

    /**
     * Snapshot of connectionEvents taken under its lock: newest first, at most
     * MAX_CONNECTION_HISTORY items.
     */
    private val _connectionFeed = MutableStateFlow<List<NetworkConnectionEvent>>(emptyList())
    val connectionFeed: StateFlow<List<NetworkConnectionEvent>> = _connectionFeed

    init {
        // Polling begins as soon as the monitor is constructed.
        start()
    }

    fun start() {
        // Calls made while the loop runs are ignored; after stop the handle is null, so a new loop
        // is launched.
        if (monitorJob?.isActive == true) return
        monitorJob = scope.launch {
            while (isActive) {
                // Catching here keeps one failed poll from ending the loop; the next attempt comes
                // after the delay.
                try {
                    collectNetworkStats()
                } catch (e: Exception) {
                    Timber.e(e, "TrafficMonitor: Failed to collect network stats")
                }
                delay(MONITOR_INTERVAL)
            }
        }
    }

    fun stop() {
        monitorJob?.cancel()
        monitorJob = null
    }

    private suspend fun collectNetworkStats() {
        // One timestamp per poll is used by both collectors and by the cutoff, so entries written
        // in this pass are never pruned in the same pass.
        val now = System.currentTimeMillis()
        val packages = withContext(Dispatchers.IO) {
            packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        }

        val usedNetworkStats = collectViaNetworkStats(now, packages)
        // The TrafficStats fallback runs only when the NetworkStats path returned false for this
        // poll.
        if (!usedNetworkStats) {
            collectViaTrafficStats(now, packages)
        }

        // Очистка старых записей
        val cutoff = now - STATS_WINDOW
        // Example: with the one-hour window, an app last stamped 61 minutes ago is dropped and
        // reappears only after new traffic.
        appStats.entries.removeIf { it.value.lastActivityTime < cutoff }

        _monitoredApps.value = appStats.values
            .filter { it.uploadBytes + it.downloadBytes > 0 }
            .sortedByDescending { it.uploadBytes + it.downloadBytes }
    }

    /**
     * Основной способ: NetworkStatsManager API (требует Usage Access).
     * Возвращает true если успешно.
     */
    private fun collectViaNetworkStats(now: Long, packages: List<ApplicationInfo>): Boolean {
        // Without the service or Usage Access this returns false and the caller switches to
        // TrafficStats.
        val statsManager = networkStatsManager ?: return false
        if (!hasUsageStatsPermission()) return false

        // Totals are rebuilt from zero on every poll, because each summary already covers the
        // whole window; nothing is added to earlier polls.
        val totals = mutableMapOf<Int, NetworkStatsData>() // uid → stats
        // One Bucket is reused and overwritten by each getNextBucket call.
        val bucket = NetworkStats.Bucket()

        // Собираем WiFi и мобильную статистику
        for (type in intArrayOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            // A failure for one network type is logged and the other type is still queried.
            try {
                val stats = statsManager.querySummary(
                    type,
                    null,
                    now - STATS_WINDOW,
                    now
                )
                // NetworkStats — AutoCloseable, используем .use { }
                stats.use { stats ->
                    while (stats.hasNextBucket()) {
                        stats.getNextBucket(bucket)
                        val uid = bucket.uid
                        // Buckets for removed apps, for tethering and any negative uid have no
                        // installed package to map to.
                        if (uid == NetworkStats.Bucket.UID_REMOVED ||
                            uid == NetworkStats.Bucket.UID_TETHERING ||
                            uid < 0
                        ) {
                            continue
                        }
                        val data = totals.getOrPut(uid) { NetworkStatsData() }
                        data.uploadBytes += bucket.txBytes
                        data.downloadBytes += bucket.rxBytes
                        // This counts buckets, not connections; the WiFi and mobile buckets of one
                        // uid add up here.
                        data.activityIntervals += 1
                    }
                }
            } catch (e: Exception) {
                // Ошибка запроса не критична — логируем и продолжаем
                Timber.v("TrafficMonitor: NetworkStats query for type=$type failed: ${e.message}")
            }
        }

        // No usable buckets counts as failure, so the caller still tries TrafficStats.
        if (totals.isEmpty()) return false

        for (pkg in packages) {
            // Several packages that share one uid each receive that uid's full totals.
            val data = totals[pkg.uid] ?: continue
            if (data.uploadBytes + data.downloadBytes <= 0) continue

            // The entry is replaced rather than added to and is stamped with now, so the prune
            // that follows keeps it.
            appStats[pkg.packageName] = AppNetworkStats(
                packageName = pkg.packageName,
                appName = pkg.loadLabel(packageManager).toString(),
                uploadBytes = data.uploadBytes,
                downloadBytes = data.downloadBytes,
                connectionCount = data.activityIntervals.coerceAtLeast(1),
                lastActivityTime = now
            )
        }
        // True even when no installed package matched a uid, in which case the fallback does not
        // run.
        return true
    }

    /**
     * Fallback: TrafficStats uid-level дельта.
     * Не требует спец. разрешений.
     */
    private fun collectViaTrafficStats(
        now: Long,
        packages: List<ApplicationInfo>
    ) {
        // The first sighting of a uid only stores a baseline; bytes are counted from the next poll
        // on.
        for (pkg in packages) {
            val uid = pkg.uid
            val currentUpload = TrafficStats.getUidTxBytes(uid)
            val currentDownload = TrafficStats.getUidRxBytes(uid)

            // Пропускаем UID_TYPE_UNSUPPORTED / -1
            if (currentUpload <= 0 && currentDownload <= 0) continue

            // getOrPut stores the current counters as the baseline, so on first sight both deltas
            // are zero and the loop moves on.
            val snapshot = uidSnapshots.getOrPut(uid) {
                UidSnapshot(
                    totalUpload = currentUpload,
                    totalDownload = currentDownload
                )
            }

            // Example: baseline upload 1000 and current 1500 give an upload delta of 500.
            val uploadDelta = currentUpload - snapshot.totalUpload
            val downloadDelta = currentDownload - snapshot.totalDownload

            // TrafficStats — кумулятивные счётчики, дельта > 0 = активность
            if (uploadDelta <= 0 && downloadDelta <= 0) continue

            // A counter below its baseline gives a negative delta, counted as zero so totals never
            // shrink; the baseline still moves to the new value.
            val safeUploadDelta = uploadDelta.coerceAtLeast(0L)
            val safeDownloadDelta = downloadDelta.coerceAtLeast(0L)

            // The baseline moves only on polls with activity; skipped uids keep their old
            // baseline.
            snapshot.totalUpload = currentUpload
            snapshot.totalDownload = currentDownload

            // Обновляем статистику
            val existing = appStats[pkg.packageName]
            // An entry still inside the window is extended and its connectionCount rises by one
            // per active poll; otherwise a fresh entry starts from this delta.
            appStats[pkg.packageName] = if (existing != null &&
                now - existing.lastActivityTime < STATS_WINDOW
            ) {
                existing.copy(
                    uploadBytes = existing.uploadBytes + safeUploadDelta,
                    downloadBytes = existing.downloadBytes + safeDownloadDelta,
                    connectionCount = existing.connectionCount + 1,
                    lastActivityTime = now
                )
            } else {
                AppNetworkStats(
                    packageName = pkg.packageName,
                    appName = pkg.loadLabel(packageManager).toString(),
                    uploadBytes = safeUploadDelta,
                    downloadBytes = safeDownloadDelta,
                    connectionCount = 1,
                    lastActivityTime = now
                )
            }
        }
    }

    // ---- Разбор пакетов ----

    private fun parseIpv4(packet: ByteArray, offset: Int): String {
        if (offset + 3 >= packet.size) return "0.0.0.0"
        return buildString {
            for (i in 0 until 4) {
                // Masking with 0xFF turns the signed byte into 0..255.
                append(packet[offset + i].toInt() and 0xFF)
                if (i < 3) append('.')
            }
        }
    }

    private fun readPort(packet: ByteArray, offset: Int): Int {
        // -1 marks a port that could not be read; resolveUid rejects ports that are not positive.
        if (offset + 1 >= packet.size) return -1
        // Network byte order, high byte first: 0x01 then 0xBB gives 443.
        return ((packet[offset].toInt() and 0xFF) shl 8) or
                (packet[offset + 1].toInt() and 0xFF)
    }

    private fun isLocalAddress(ip: String): Boolean {
        return ip.startsWith("10.") ||
                ip.startsWith("192.168.") ||
                ip.startsWith("172.16.") ||
                ip.startsWith("172.17.") ||
                ip.startsWith("172.18.") ||
                ip.startsWith("172.19.") ||
                (20..31).any { ip.startsWith("172.$it.") } || // 172.20 - 172.31
                ip.startsWith("100.64.") ||
                ip.startsWith("127.") ||
                ip == "0.0.0.0"
    }

    // ---- UID → Package resolution ----

    private fun resolveUid(
        protocol: Int,
        localIp: String,
        localPort: Int,
        remoteIp: String,
        remotePort: Int
    ): Int? {
        // getConnectionOwnerUid exists only from Android Q, so older versions always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
        // A port of -1 means it was not read, either because the protocol is not TCP or UDP or
        // because the packet is short.
        if (localPort <= 0 || remotePort <= 0) return null

        // Any exception from the lookup becomes null, which sends resolvePackageName to its
        // fallback.
        return runCatching {
            connectivityManager.getConnectionOwnerUid(
                protocol,
                InetSocketAddress(localIp, localPort),
                InetSocketAddress(remoteIp, remotePort)
            )
        }.getOrNull()
    }

    private fun resolvePackageName(uid: Int?): String? {
        // A uid of 0 or below skips the package lookup.
        if (uid != null && uid > 0) {
            val packages = runCatching { packageManager.getPackagesForUid(uid) }.getOrNull()
            if (!packages.isNullOrEmpty()) {
                // When several packages share the uid, only the first one returned is used.
                return packages.first()
            }
        }
        // Fallback: ищем приложение, чья статистика была активна в последние 5 секунд
        val now = System.currentTimeMillis()
        // lastActivityTime is set by the polling loop, so this picks the app with the most bytes
        // among entries updated in the last RECENT_WINDOW_MS, or null if there is none.
        val recentlyActive = appStats.values
            .filter { now - it.lastActivityTime < RECENT_WINDOW_MS }
            .maxByOrNull { it.uploadBytes + it.downloadBytes }
        return recentlyActive?.packageName
    }

    private fun resolveAppName(packageName: String): String {
        // The literal "unknown" is what analyzePacket passes when no package was found.
        if (packageName == "unknown") return "Неизвестно"
        // If the app cannot be looked up, the package name itself is returned.
        return runCatching {
            val info = packageManager.getApplicationInfo(packageName, 0)
            info.loadLabel(packageManager).toString()
        }.getOrDefault(packageName)
    }

    private fun protocolName(protocol: Int): String {
        // These are the IP protocol numbers for TCP and UDP; any other protocol is shown as its
        // decimal number.
        return when (protocol) {
            6 -> "TCP"
            17 -> "UDP"
            else -> protocol.toString()
        }
    }

    // ---- DNS-парсинг для IP → Domain маппинга ----

    private fun parseDnsResponse(packet: ByteArray, payloadOffset: Int, payloadLength: Int) {
        // The payload must be longer than the 12-byte DNS header.
        if (payloadLength <= 12) return
        val end = payloadOffset + payloadLength
        try {
            // The copy gives the message zero-based offsets, which DNS compression pointers count
            // from.
            val payload = packet.copyOfRange(payloadOffset, end)
            // Bytes 6 and 7 of the header hold the answer count.
            val answerCount = ((payload[6].toInt() and 0xFF) shl 8) or (payload[7].toInt() and 0xFF)

            // Пропускаем заголовок и question-секцию
            var offset = 12
            // Bytes 4 and 5 hold the question count; each question is a name followed by 4 bytes
            // of type and class.
            for (q in 0 until ((payload[4].toInt() and 0xFF) shl 8 or (payload[5].toInt() and 0xFF))) {
                offset = readDnsName(payload, offset).second + 4
                if (offset >= payload.size) return
            }

            // Читаем ответы
            for (a in 0 until answerCount) {
                val (domain, nameEndOffset) = readDnsName(payload, offset)
                val ansStart = nameEndOffset
                // After the name comes a fixed 10-byte part: type 2, class 2, TTL 4 and data
                // length 2.
                if (ansStart + 10 > payload.size) return
                val type = ((payload[ansStart].toInt() and 0xFF) shl 8) or (payload[ansStart + 1].toInt() and 0xFF)
                val dataLen = ((payload[ansStart + 8].toInt() and 0xFF) shl 8) or (payload[ansStart + 9].toInt() and 0xFF)
                offset = ansStart + 10 + dataLen
                if (offset > payload.size) return
                // Only A records with 4 bytes of data are stored. Other records, such as CNAME,
                // are skipped, but the offset still moves past them. After a CNAME the stored
                // domain is the A record's own name.
                if (type == 1 && dataLen == 4) {
                    val ip = buildString {
                        for (i in 0 until 4) {
                            append(payload[ansStart + 10 + i].toInt() and 0xFF)
                            if (i < 3) append('.')
                        }
                    }
                    if (domain.isNotBlank()) {
                        ipToDomain[ip] = domain.lowercase()
                    }
                }
                if (offset >= payload.size) return
            }
        } catch (e: Exception) {
            // A malformed payload, for example one that indexes past its end, lands here; mappings
            // stored before the error stay.
            Timber.v("TrafficMonitor: parseDnsResponse failed: ${e.message}")
        }
    }

    /**
     * Returns the dotted name and the offset just past the name where it sits in the payload;
     * bytes reached through a pointer don't move that offset.
     */
    private fun readDnsName(payload: ByteArray, offset: Int): Pair<String, Int> {
        val labels = mutableListOf<String>()
        var current = offset
        var jumped = false
        var endOffset = offset
        // Each jump must land strictly below the previous target, so a chain of pointers cannot
        // loop.
        var pointerLimit = -1

        while (current < payload.size) {
            val len = payload[current].toInt() and 0xFF
            if (len == 0) {
                if (!jumped) endOffset = current + 1
                break
            }
            // A length byte with the top two bits set is a compression pointer carrying a 14-bit
            // offset: 0xC0 then 0x0C points to offset 12.
            if ((len and 0xC0) == 0xC0) {
                if (current + 1 >= payload.size) break
                if (!jumped) endOffset = current + 2
                val target = ((len and 0x3F) shl 8) or (payload[current + 1].toInt() and 0xFF)
                // Указатель сжатия должен ссылаться строго назад (RFC 1035)
                val limit = if (pointerLimit < 0) current else pointerLimit
                // A pointer that is not strictly backward ends the name with the labels read so
                // far.
                if (target >= limit) break
                pointerLimit = target
                current = target
                jumped = true
                continue
            }
            current += 1
            // A label that runs past the payload ends the read.
            if (current + len > payload.size) break
            labels.add(String(payload, current, len, Charsets.UTF_8))
            current += len
            if (!jumped) endOffset = current
        }

        // A name with no labels becomes an empty string, which parseDnsResponse does not store.
        return labels.joinToString(".") to endOffset
    }

    /**
     * Анализ IPv4-пакета (TCP/UDP/DNS).
     */
    fun analyzePacket(packet: ByteArray) {
        try {
            // 20 bytes is the smallest IPv4 header.
            if (packet.size < 20) return
            // The high nibble is the version and the low nibble the header length in 32-bit words:
            // 0x45 gives version 4 and 20 bytes.
            val version = packet[0].toInt() ushr 4
            if (version != 4) return
            val ipHeaderLength = (packet[0].toInt() and 0x0F) * 4
            if (ipHeaderLength < 20 || packet.size < ipHeaderLength) return

            // Byte 9 is the protocol, bytes 12 to 15 the source address and 16 to 19 the
            // destination.
            val protocol = packet[9].toInt() and 0xFF
            val srcIp = parseIpv4(packet, 12)
            val dstIp = parseIpv4(packet, 16)

            // Only packets between a local and a non-local address are kept; local-to-local and
            // remote-to-remote packets return here.
            val isOutbound = when {
                isLocalAddress(srcIp) && !isLocalAddress(dstIp) -> true
                isLocalAddress(dstIp) && !isLocalAddress(srcIp) -> false
                else -> return
            }

            val clientIp = if (isOutbound) srcIp else dstIp
            val remoteIp = if (isOutbound) dstIp else srcIp

            var srcPort = -1
            var dstPort = -1
            // Both TCP and UDP place the source port and then the destination port in the first 4
            // bytes after the IP header.
            if ((protocol == 6 || protocol == 17) && packet.size >= ipHeaderLength + 4) {
                srcPort = readPort(packet, ipHeaderLength)
                dstPort = readPort(packet, ipHeaderLength + 2)
            }

            // DNS-парсинг для IP → Domain
            if (protocol == 17 && packet.size > ipHeaderLength + 8) {
                val payloadOffset = ipHeaderLength + 8
                val payloadLen = packet.size - payloadOffset
                // Only inbound packets from port 53 are parsed as DNS answers.
                if (!isOutbound && srcPort == 53) {
                    parseDnsResponse(packet, payloadOffset, payloadLen)
                }
            }

            // Разрешаем приложение
            val uid = resolveUid(
                protocol = protocol,
                localIp = clientIp,
                localPort = if (isOutbound) srcPort else dstPort,
                remoteIp = remoteIp,
                remotePort = if (isOutbound) dstPort else srcPort
            )
            val packageName = resolvePackageName(uid) ?: "unknown"
            // The domain is found only if a DNS answer for this remote IP was parsed earlier.
            val domain = ipToDomain[remoteIp]

            val appName = resolveAppName(packageName)

            // The port recorded is always the remote side's port.
            val event = NetworkConnectionEvent(
                packageName = packageName,
                appName = appName,
                host = domain,
                ip = remoteIp,
                port = if (isOutbound) dstPort else srcPort,
                protocol = protocolName(protocol),
                direction = if (isOutbound) ConnectionDirection.OUTBOUND else ConnectionDirection.INBOUND,
                timestamp = System.currentTimeMillis()
            )

            // ArrayDeque is not thread-safe; the lock also keeps the published feed in step with
            // the deque. The newest event goes first and the oldest drop off past the limit.
            synchronized(connectionEvents) {
                connectionEvents.addFirst(event)
                while (connectionEvents.size > MAX_CONNECTION_HISTORY) {
                    connectionEvents.removeLast()
                }
                _connectionFeed.value = connectionEvents.toList()
            }
        } catch (e: Exception) {
            Timber.v("TrafficMonitor: analyzePacket error: ${e.message}")
        }
    }

    // ---- Permissions ----

    fun hasUsageStatsPermission(): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            android.os.Process.myUid(),
            context.packageName
        )
        // Only MODE_ALLOWED counts; every other mode, MODE_DEFAULT included, gives false.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * Clears app stats and uid baselines but leaves the DNS map and the connection feed as they
     * are.
     */
    fun shutdown() {
        stop()
        scope.cancel()
        appStats.clear()
        uidSnapshots.clear()
    }

    /**
     * Per-uid sums built during a single NetworkStats poll.
     */
    private data class NetworkStatsData(
        var uploadBytes: Long = 0L,
        var downloadBytes: Long = 0L,
        var activityIntervals: Int = 0
    )

    /**
     * Mutable baseline of cumulative TrafficStats counters, updated in place on each active poll.
     */
    private data class UidSnapshot(
        var totalUpload: Long,
        var totalDownload: Long
    )

    companion object {
        private const val TAG = "TrafficMonitor"
        /**
         * Poll interval in milliseconds, 5 seconds.
         */
        private const val MONITOR_INTERVAL = 5000L
        /**
         * One hour in milliseconds; used both for the query range and for pruning.
         */
        private const val STATS_WINDOW = 3600_000L
        /** Fallback: если uid-resolve не сработал, берём приложение активное недавно */
        private const val RECENT_WINDOW_MS = 5000L
        /**
         * Largest number of events kept in the connection feed.
         */
        private const val MAX_CONNECTION_HISTORY = 80
    }
}
