/*
 * Checks LogsViewModel's listing, filtering, deleting and export against an in-memory Room
 * database that the tests fill directly or through OperationLogger. Each test writes rows and then
 * polls vm.filteredLogs until the expected state arrives, because the list updates asynchronously.
 * The view model, the database and a collector on filteredLogs are built per test instance; the
 * collector is cancelled and the database closed after each test.
 */
package com.ralsavik.toolbox.ui.screen.logs

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationStatus.ERROR
import com.ralsavik.toolbox.domain.entity.OperationStatus.SUCCESS
import com.ralsavik.toolbox.domain.entity.OperationStatus.WARNING
import com.ralsavik.toolbox.domain.entity.OperationType
import com.ralsavik.toolbox.domain.entity.OperationType.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Logs jobs through LogsViewModel over a real Room database. */
@RunWith(RobolectricTestRunner::class)
class LogsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val vm = LogsViewModel(app, db)
    /**
     * Keeps a subscriber on filteredLogs for the whole test, since logs only reads its current
     * value. Unconfined runs the collection on whichever thread emits.
     */
    private val collector = CoroutineScope(Dispatchers.Unconfined).launch { vm.filteredLogs.collect {} }
    private val logs get() = vm.filteredLogs.value

    @After
    fun close() {
        // Cancelling before closing keeps the collector from reading a closed database.
        collector.cancel()
        db.close()
    }

    /**
     * Polls up to 500 times, draining the main looper and sleeping 10 ms each round, about 5 s in
     * all. It returns quietly on timeout, so the assertion that follows reports the failure.
     */
    private fun until(check: () -> Boolean) {
        repeat(500) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The timestamp is now minus ago milliseconds. The message is "$type $status", e.g. "INSTALL
     * ERROR", which the filter test uses to tell rows apart.
     */
    private fun entry(type: OperationType, status: OperationStatus = SUCCESS, ago: Long = 0) = OperationLogEntryEntity(
        timestamp = System.currentTimeMillis() - ago, type = type, status = status,
        message = "$type $status", packageName = "com.example.app", extra = null
    )

    /**
     * Runs the DAO inserts in order on the test thread and returns only when all are stored.
     */
    private fun insert(vararg entries: OperationLogEntryEntity) =
        runBlocking { entries.forEach { db.operationLogDao().insert(it) } }

    @Test
    fun `logged operations are listed newest first with the time ago`() {
        val logger = OperationLogger(db)
        // The 5 ms sleeps give each logged row its own timestamp, so the newest-first order is
        // deterministic.
        logger.logInstallResult("com.example.app", true, "Установлено"); Thread.sleep(5)
        logger.logExport("com.example.app", "/sdcard/app.apk", "APK", "без шифрования"); Thread.sleep(5)
        logger.logManifestView("com.example.app"); Thread.sleep(5)
        logger.logDnsTest("Лучший DNS: local", true)
        val tenDays = 10 * 86_400_000L
        // Ages are 5 min (300 000 ms), 2 h, 3 days and 10 days.
        insert(entry(UNINSTALL, ago = 5 * 60_000), entry(DOWNLOAD, ago = 2 * 3_600_000),
            entry(CATALOG_SEARCH, ago = 3 * 86_400_000), entry(SIGN, ago = tenDays))
        until { logs.size == 8 }
        // The logger calls map to DNS_TEST, INSPECT, BACKUP and INSTALL, newest first; SIGN is
        // expected to show as PATCH.
        assertEquals(
            listOf(LogOperation.DNS_TEST, LogOperation.INSPECT, LogOperation.BACKUP, LogOperation.INSTALL,
                LogOperation.UNINSTALL, LogOperation.DOWNLOAD, LogOperation.CATALOG_SEARCH, LogOperation.PATCH),
            logs.map { it.operation }
        )
        // The DNS row carries "DNS-тест" where other rows carry a package name.
        assertEquals("DNS-тест", logs[0].packageName)
        val old = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(logs[7].timestamp))
        // drop(3) starts at the INSTALL row, logged moments ago. The 10-day-old row shows a
        // dd.MM.yyyy date, not a relative time.
        assertEquals(listOf("Только что", "5 мин назад", "2 ч назад", "3 дн назад", old), logs.drop(3).map { it.timeFormatted })
    }

    @Test
    fun `each filter shows only its entries`() {
        insert(entry(INSTALL), entry(INSTALL, ERROR), entry(UNINSTALL), entry(EXPORT), entry(DOWNLOAD, ERROR),
            entry(CRASH, ERROR), entry(SYSTEM_EVENT, WARNING))
        // ALL is checked by count and the rest by message sets. BACKUP is expected to match EXPORT
        // rows, and FAILED to include the WARNING row as well as the ERROR rows.
        val expected = mapOf(
            LogFilter.ALL to 7, LogFilter.INSTALL to setOf("INSTALL SUCCESS", "INSTALL ERROR"),
            LogFilter.UNINSTALL to setOf("UNINSTALL SUCCESS"), LogFilter.BACKUP to setOf("EXPORT SUCCESS"),
            LogFilter.DOWNLOAD to setOf("DOWNLOAD ERROR"), LogFilter.CRASH to setOf("CRASH ERROR"),
            LogFilter.SUCCESS to setOf("INSTALL SUCCESS", "UNINSTALL SUCCESS", "EXPORT SUCCESS"),
            LogFilter.FAILED to setOf("INSTALL ERROR", "DOWNLOAD ERROR", "CRASH ERROR", "SYSTEM_EVENT WARNING")
        )
        expected.forEach { (filter, want) ->
            vm.setFilter(filter)
            // want is either an Int or a Set, so seen returns the matching kind for the equality
            // check.
            val seen = { if (want is Int) logs.size else logs.map { it.message }.toSet() }
            until { seen() == want }
            // filter.name is the assertion message, naming the filter that failed.
            assertEquals(filter.name, want, seen())
        }
    }

    @Test
    fun `delete one entry, then clear all`() {
        insert(entry(INSTALL), entry(UNINSTALL))
        until { logs.size == 2 }
        // Deletes by the row's id, chosen by operation since both rows share a timestamp range.
        vm.deleteLog(logs.first { it.operation == LogOperation.INSTALL }.id)
        until { logs.size == 1 }
        assertEquals(listOf(LogOperation.UNINSTALL), logs.map { it.operation })
        vm.clearAllLogs()
        until { logs.isEmpty() }
        assertTrue(logs.isEmpty())
        // Also reads the table directly, to confirm the rows are gone from the database and not
        // only from the list.
        assertTrue(runBlocking { db.operationLogDao().getAll().first() }.isEmpty())
    }

    @Test
    fun `export writes every entry to a cache file and shares it`() {
        insert(entry(INSTALL), entry(CRASH, ERROR))
        until { logs.size == 2 }
        // The CRASH filter is set before exporting, yet the file must still hold both rows ("Всего
        // записей: 2").
        vm.setFilter(LogFilter.CRASH)
        until { logs.size == 1 }
        vm.exportLogs()
        // The share goes out as a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // single() requires exactly one cache file with the "ralsavik_logs_" prefix.
        val file = app.cacheDir.listFiles { f -> f.name.startsWith("ralsavik_logs_") }!!.single()
        assertEquals(file.name, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)
        val text = file.readText()
        listOf("Всего записей: 2", "INSTALL SUCCESS", "CRASH ERROR").forEach { assertTrue(it, text.contains(it)) }
    }
}
