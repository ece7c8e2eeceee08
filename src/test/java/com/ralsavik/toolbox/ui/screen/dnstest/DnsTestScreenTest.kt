/*
 * Starts a local dnsmasq on a free UDP port and redirects each server address to it through system
 * properties. The first server is sent to a port with no listener instead. Three tests follow: a
 * full run through DnsTestViewModel with its history and log, NXDOMAIN counted as a failure by
 * DnsTestRepository, and the Private DNS warning on the DNS screen. Setup and teardown must wrap
 * every test so the properties and the process do not outlive it.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.data.dns.DnsTestRepository
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationType
import java.io.File
import java.net.DatagramSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * DNS test against a local dnsmasq: every server address is pointed at this machine through the
 * `ralsavik.dns.<IP>` setting (the first server at a port where nothing answers), so no packet
 * leaves it.
 */
@RunWith(RobolectricTestRunner::class)
class DnsTestScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private lateinit var dnsmasq: Process
    private val servers = DnsTestRepository.DNS_SERVERS

    @Before
    fun startDnsmasq() {
        // Binding port 0 and closing the socket gives a free port. Nothing listens on `silentPort`
        // afterwards, so queries sent there get no answer.
        val port = DatagramSocket(0).use { it.localPort }
        val silentPort = DatagramSocket(0).use { it.localPort }
        dnsmasq = ProcessBuilder(
            File("/usr/sbin/dnsmasq").takeIf { it.exists() }?.path ?: "dnsmasq", "--no-daemon", "--conf-file=/dev/null", "--no-resolv", "--no-hosts", "--pid-file",
            "--bind-interfaces", "--listen-address=127.0.0.1", "--port=$port",
            "--address=/nx.test/", "--address=/#/192.0.2.1"
        ).redirectErrorStream(true).start()
        // dnsmasq reports "started" once its sockets are bound; a failed start ends the stream.
        dnsmasq.inputStream.bufferedReader().lineSequence().first { "started" in it }
        // A 200 ms timeout keeps the unanswered queries to the silent port short.
        System.setProperty("ralsavik.dns.timeoutMs", "200")
        servers.forEachIndexed { i, server ->
            listOfNotNull(server.primaryIp, server.secondaryIp).forEach {
                // Server 0 maps to the silent port and every other server to dnsmasq, for both
                // primary and secondary addresses.
                System.setProperty("ralsavik.dns.$it", "127.0.0.1:${if (i == 0) silentPort else port}")
            }
        }
    }

    @After
    fun stopDnsmasq() {
        dnsmasq.destroy()
        dnsmasq.waitFor()
        // Removes every `ralsavik.dns.` property, so the redirects do not carry over into other
        // tests.
        System.getProperties().keys.removeIf { it.toString().startsWith("ralsavik.dns.") }
    }

    /**
     * Idles the main looper every 20 ms and fails with "timed out" after 60 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun runRanksAnsweringServersKeepsHistoryAndLogs() {
        val viewModel = ViewModelProvider(rule.activity)[DnsTestViewModel::class.java]
        // Opens the app's database file by name, so the rows the view model writes are visible
        // here.
        val db = Room.databaseBuilder(rule.activity, AppDatabase::class.java, "ralsavik_toolbox.db").build()
        val historyCount = { runBlocking { db.dnsTestHistoryDao().getCount() } }
        assertEquals(0, historyCount())

        viewModel.startTest()
        waitFor { viewModel.uiState.value.lastReport != null }

        val report = viewModel.uiState.value.lastReport!!
        assertEquals(servers.size, report.results.size)
        // Every server except the first should answer, because dnsmasq answers all names.
        val (answering, silent) = report.results.partition { it.server != servers[0] }
        answering.forEach {
            // Each answering server must succeed on every test domain.
            assertEquals(it.server.name, DnsTestRepository.TEST_DOMAINS.size, it.successCount)
            assertEquals(0, it.failCount)
            assertTrue(it.averageTimeMs >= 0)
        }
        // The silent server fails on its primary address and on five domains of its secondary.
        assertEquals(0, silent.single().successCount)
        assertEquals(DnsTestRepository.TEST_DOMAINS.size + 5, silent.single().failCount)
        // The silent server ranks last, and the best server is the first result.
        assertEquals(servers[0], report.results.last().server)
        assertTrue(report.bestServer != servers[0] && report.bestServer == report.results.first().server)
        assertEquals(1f, viewModel.uiState.value.progress)

        // The history row and the DNS_TEST log entry are written asynchronously, so both are
        // awaited; clearing the history should bring the count back to 0.
        waitFor { historyCount() == 1 }
        waitFor { runBlocking { db.operationLogDao().getAll().first() }.any { it.type == OperationType.DNS_TEST } }
        viewModel.clearHistory()
        waitFor { historyCount() == 0 }
        db.close()
    }

    @Test
    fun nxdomainAnswerCountsAsFailure() {
        val result = runBlocking {
            DnsTestRepository(rule.activity).runFullTest(listOf(servers[1]), listOf("nx.test", "vk.com"))
        }.results.single()
        assertEquals(1, result.successCount)
        assertEquals(1, result.failCount)
    }

    @Test
    fun privateDnsOnActiveNetworkShowsWarning() {
        val cm = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        val linkProperties = LinkProperties()
        // The Private DNS server name is set on the link properties through reflection.
        LinkProperties::class.java.getMethod("setPrivateDnsServerName", String::class.java)
            .invoke(linkProperties, "dns.adguard-dns.com")
        // The link properties are attached to the active network before the screen opens.
        shadowOf(cm).setLinkProperties(cm.activeNetwork, linkProperties)

        // Home's DNS card opens the screen, whose view model reads Private DNS when it is created.
        val title = rule.activity.getString(R.string.dns_test_title)
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        rule.onNodeWithText(title).performClick()
        // Matched by substring, since the warning text may continue after this phrase.
        rule.onNodeWithText("Включён Private DNS", substring = true).assertExists()
        rule.onNodeWithText("Сервер: dns.adguard-dns.com").assertExists()
    }
}
