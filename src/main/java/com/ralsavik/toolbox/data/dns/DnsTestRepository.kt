package com.ralsavik.toolbox.data.dns

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Репозиторий ДНС Супер-Теста.
 *
 * Принцип работы:
 * 1. Проверяет включен ли Private DNS (по свойствам активной сети)
 * 2. Отправляет реальные UDP DNS-запросы каждому серверу
 * 3. Измеряет время ответа с точностью до мс
 * 4. Тестирует 26 популярных доменов
 * 5. Формирует рейтинг для рекомендаций
 *
 * Запросы отправляются напрямую серверу
 * → работает независимо от системного DNS
 */
@Singleton
class DnsTestRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val TAG = "DnsTest"
        private const val DNS_PORT = 53

        /**
         * Setting for tests and local runs: the system property `ralsavik.dns.<IP>` = `host:port`
         * sends the queries meant for the server address <IP> there (e.g. a local dnsmasq), and
         * `ralsavik.dns.timeoutMs` sets the receive timeout. Unset, the shipped address, port 53
         * and 3000 ms are used.
         */
        private fun target(ip: String): Pair<String, Int> = System.getProperty("ralsavik.dns.$ip")
            ?.let { it.substringBeforeLast(':') to it.substringAfterLast(':').toInt() } ?: (ip to DNS_PORT)

        /** Список DNS-серверов для тестирования */
        val DNS_SERVERS = listOf(
            DnsServer(
                name = "Ralsavik DNS",
                primaryIp = "83.220.169.155",
                secondaryIp = "212.109.195.93",
                description = "Быстрый российский DNS от Ralsavik.one",
                emoji = "🇷🇺",
                isPopularInRussia = true
            ),
            DnsServer(
                name = "Яндекс DNS",
                primaryIp = "77.88.8.8",
                secondaryIp = "77.88.8.1",
                description = "Базовый DNS от Яндекса",
                emoji = "🔴",
                isPopularInRussia = true
            ),
            DnsServer(
                name = "Яндекс Безопасный",
                primaryIp = "77.88.8.88",
                secondaryIp = "77.88.8.2",
                description = "Блокировка вредоносных сайтов",
                emoji = "🛡️",
                isPopularInRussia = true
            ),
            DnsServer(
                name = "Gcore Public DNS",
                primaryIp = "95.85.95.85",
                secondaryIp = "2.56.220.2",
                description = "Глобальная CDN-сеть с точками в РФ",
                emoji = "🌍",
                isPopularInRussia = false
            ),
            DnsServer(
                name = "AdGuard DNS",
                primaryIp = "94.140.14.14",
                secondaryIp = "94.140.15.15",
                description = "Блокировка рекламы и трекеров",
                emoji = "🛑",
                isPopularInRussia = false
            ),
            DnsServer(
                name = "Google DNS",
                primaryIp = "8.8.8.8",
                secondaryIp = "8.8.4.4",
                description = "Самый популярный публичный DNS",
                emoji = "🔵",
                isPopularInRussia = false
            ),
            DnsServer(
                name = "Cloudflare DNS",
                primaryIp = "1.1.1.1",
                secondaryIp = "1.0.0.1",
                description = "Фокус на скорость и приватность",
                emoji = "🟠",
                isPopularInRussia = false
            ),
            DnsServer(
                name = "Quad9",
                primaryIp = "9.9.9.9",
                secondaryIp = "149.112.112.112",
                description = "Безопасность и блокировка угроз",
                emoji = "🟣",
                isPopularInRussia = false
            ),
            DnsServer(
                name = "OpenDNS",
                primaryIp = "208.67.222.222",
                secondaryIp = "208.67.220.220",
                description = "Cisco Umbrella, фильтрация контента",
                emoji = "🟡",
                isPopularInRussia = false
            )
        )

        /** Тестовые домены Рунета */
        val TEST_DOMAINS = listOf(
            // Соцсети
            "vk.com", "ok.ru", "t.me", "web.telegram.org",
            // Рунет
            "yandex.ru", "mail.ru", "rambler.ru",
            // Магазины
            "ozon.ru", "wildberries.ru", "market.yandex.ru", "aliexpress.ru",
            // Банки / Гос
            "sberbank.ru", "tinkoff.ru", "vtb.ru", "alfabank.ru", "gosuslugi.ru", "mos.ru",
            // Объявления и медиа
            "avito.ru", "drom.ru", "ivi.ru", "kinopoisk.ru", "rbc.ru", "lenta.ru", "ria.ru",
            // Сообщества
            "habr.com", "pikabu.ru"
        )
    }

    /**
     * Проверяет состояние Private DNS через API 28
     */
    fun isPrivateDnsEnabled(): Boolean {
        // privateDnsServerName exists only from API 28, so older devices always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return false
            val linkProps = cm.getLinkProperties(activeNetwork) ?: return false
            // Если задано имя Private DNS сервера — значит включён
            linkProps.privateDnsServerName != null
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Не удалось проверить статус Private DNS")
            false
        }
    }

    /**
     * Возвращает имя Private DNS сервера если включён
     */
    fun getPrivateDnsServerName(): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return null
            val linkProps = cm.getLinkProperties(activeNetwork) ?: return null
            linkProps.privateDnsServerName
        } catch (e: Exception) {
            // Failures here return null without logging, the same as "not enabled".
            null
        }
    }

    /**
     * Запускает полное тестирование всех DNS серверов
     *
     * @param servers Список серверов для теста (по умолчанию — все предустановленные)
     * @param domains Список доменов для проверки
     * @param onProgress Callback прогресса (0.0-1.0, текущий сервер)
     * @return DnsTestReport полный отчёт
     */
    suspend fun runFullTest(
        servers: List<DnsServer> = DNS_SERVERS,
        domains: List<String> = TEST_DOMAINS,
        onProgress: (Float, String) -> Unit = { _, _ -> }
    ): DnsTestReport = withContext(Dispatchers.IO) {
        // Read once per run. A change made during the test is not reflected in the report.
        val privateDnsEnabled = isPrivateDnsEnabled()
        val results = mutableListOf<DnsTestResult>()

        servers.forEachIndexed { index, server ->
            onProgress(index.toFloat() / servers.size, "Тестирование ${server.name}...")
            val result = testSingleServer(server, domains)
            results.add(result)
        }

        onProgress(1.0f, "Готово!")

        // Servers with at least one success are ordered by average time. Dead ones have
        // averageTimeMs -1, so they are kept out of the sort; otherwise they would come first.
        val sortedResults = results
            .filter { it.successCount > 0 }
            .sortedBy { it.averageTimeMs }

        val deadServers = results.filter { it.successCount == 0 }
        // This is null when every server failed.
        val bestServer = sortedResults.firstOrNull()?.server

        DnsTestReport(
            results = sortedResults + deadServers,
            bestServer = bestServer,
            testedDomains = domains,
            dotEnabled = privateDnsEnabled
        )
    }

    /**
     * Тестирует один DNS сервер на всех доменах
     */
    private suspend fun testSingleServer(
        server: DnsServer,
        domains: List<String>
    ): DnsTestResult = withContext(Dispatchers.IO) {
        val times = mutableListOf<Long>()
        var successCount = 0
        var failureCount = 0

        for (domain in domains) {
            val time = measureDnsResolveTime(server.primaryIp, domain)
            if (time >= 0) {
                times.add(time)
                successCount++
            } else {
                failureCount++
            }
        }

        // Если основной IP не отвечает полностью — пробуем резервный
        val secondaryIp = server.secondaryIp
        if (successCount == 0 && secondaryIp != null) {
            // Only the first five domains are tried, to bound the extra wait. At 3 s per timeout,
            // a fully dead server takes at most 26·3 + 5·3 = 93 s.
            val testDomains = domains.take(5)
            for (domain in testDomains) {
                val time = measureDnsResolveTime(secondaryIp, domain)
                if (time >= 0) {
                    times.add(time)
                    successCount++
                } else {
                    failureCount++
                }
            }
        }

        DnsTestResult(
            server = server,
            averageTimeMs = if (times.isNotEmpty()) times.average().toLong() else -1L,
            minTimeMs = times.minOrNull() ?: -1L,
            maxTimeMs = times.maxOrNull() ?: -1L,
            successCount = successCount,
            failCount = failureCount,
            testedDomains = domains.size
        )
    }

    /**
     * Измеряет время реального UDP DNS-запроса
     *
     * @return время в мс или -1 если не удалось
     */
    internal fun measureDnsResolveTime(dnsServerIp: String, domain: String): Long {
        var socket: DatagramSocket? = null
        return try {
            // The clock starts before the query is built, the socket is opened and the address is
            // parsed, so the result includes that local overhead. A literal IP is parsed without a
            // lookup.
            val startTime = System.nanoTime()

            // Строим минимальный DNS A-record запрос
            val query = buildDnsQuery(domain)

            socket = DatagramSocket()
            // The timeout applies to receive, so a server that never answers costs 3 s per domain.
            socket.soTimeout = Integer.getInteger("ralsavik.dns.timeoutMs", 3000) // 3 секунды таймаут

            val (host, port) = target(dnsServerIp)
            val serverAddress = InetAddress.getByName(host)
            val sendPacket = DatagramPacket(query, query.size, serverAddress, port)
            socket.send(sendPacket)

            // 512 bytes is the classic UDP DNS size. A longer datagram is cut to this buffer, but
            // the header still fits.
            val receiveBuffer = ByteArray(512)
            val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)
            socket.receive(receivePacket)

            val endTime = System.nanoTime()

            // Проверяем что ответ валидный (без ошибки и с ответами)
            if (isValidDnsResponse(receiveBuffer)) {
                (endTime - startTime) / 1_000_000
            } else {
                -1L // Домен не найден или ошибка
            }
        } catch (e: SocketTimeoutException) {
            Timber.d("$TAG: Таймаут DNS-запроса $domain через $dnsServerIp")
            -1L
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Ошибка резолва $domain через $dnsServerIp")
            -1L
        } finally {
            // A new socket is opened for every query and always closed here, including after a
            // timeout.
            socket?.close()
        }
    }

    /**
     * Строит минимальный DNS A-record запрос для домена
     */
    private fun buildDnsQuery(domain: String): ByteArray {
        val baos = ByteArrayOutputStream()
        val dos = DataOutputStream(baos)

        // Transaction ID
        dos.writeShort((Math.random() * 65535).toInt())
        // Flags: standard query (0x0100)
        dos.writeShort(0x0100)
        // Questions: 1
        dos.writeShort(1)
        // Answer/Authority/Additional RRs: 0
        dos.writeShort(0)
        dos.writeShort(0)
        dos.writeShort(0)

        // QNAME: доменное имя в DNS-формате
        domain.split(".").forEach { label ->
            dos.writeByte(label.length)
            dos.writeBytes(label)
        }
        dos.writeByte(0) // Конец доменного имени

        // QTYPE: A record (1)
        dos.writeShort(1)
        // QCLASS: IN (1)
        dos.writeShort(1)

        return baos.toByteArray()
    }

    /**
     * Проверяет имеет ли DNS ответ корректный формат (не ошибка)
     */
    private fun isValidDnsResponse(response: ByteArray): Boolean {
        if (response.size < 12) return false
        // Bytes 2–3 are the header flags in network order. Each byte is masked with 0xFF first so
        // a negative signed byte does not spread sign bits into the high half.
        val flags = ((response[2].toInt() and 0xFF) shl 8) or (response[3].toInt() and 0xFF)
        val rcode = flags and 0x000F
        // rcode = 0: No Error — хорошо, любой другой код считается ошибкой
        return (flags and 0x8000) != 0 // QR = response
                && rcode == 0
                && ((response[6].toInt() and 0xFF) shl 8 or (response[7].toInt() and 0xFF)) > 0 // ANCOUNT > 0
    }
}
