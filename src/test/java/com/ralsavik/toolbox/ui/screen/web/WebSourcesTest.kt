/*
 * Robolectric tests of MainActivity's catalog screen, which shows a WebView, and of the download
 * path behind it. The search test reads the URL the shadow WebView last loaded and the matching
 * operation-log row in the app's Room database. The download test fires the WebView's
 * DownloadListener and inspects the request queued in the shadow DownloadManager. It then fetches
 * the bytes from a local HttpServer into the request's destination and completes the download
 * through complete(). The failure test enqueues through ApkDownloadManager directly and checks
 * that nothing is opened or notified, and that an error entry is logged.
 */
package com.ralsavik.toolbox.ui.screen.web

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.data.download.ApkDownloadManager
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Web sources from MainActivity: search per source, a page download enqueued with DownloadManager,
 * and its completion through DownloadCompleteReceiver. The test plays DownloadManager's part: it
 * fetches the file from a server on 127.0.0.1 into the request's destination and broadcasts
 * DOWNLOAD_COMPLETE.
 */
@RunWith(RobolectricTestRunner::class)
class WebSourcesTest {
    /**
     * Launches MainActivity for each test and exposes compose.activity, which openWebSources()
     * walks to find the WebView.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each use fetches the service from the application again.
     */
    private val downloads get() = app.getSystemService(DownloadManager::class.java)!!

    private fun openWebSources(): WebView {
        // The label can occur in more than one node, so the first match is clicked.
        compose.onAllNodesWithText("Каталоги").onFirst().performClick()
        compose.waitForIdle()
        // The WebView is a View rather than a semantics node, so it is found by a depth-first walk
        // of the view tree that returns the first one.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(compose.activity.window.decorView)!!
    }

    /**
     * Returns the first non-null value within 300 tries, idling the main looper and sleeping 10 ms
     * between them; it throws on timeout instead of returning.
     */
    private fun <T : Any> until(value: () -> T?): T {
        repeat(300) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("timed out")
    }

    private fun logged(type: OperationType): OperationLogEntryEntity {
        // Opens the database by this file name on each call and closes it in finally.
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "ralsavik_toolbox.db").build()
        try {
            // Each poll reads the first emission of getAll() and returns the first entry of the
            // requested type.
            return until { runBlocking { db.operationLogDao().getAll().first() }.firstOrNull { it.type == type } }
        } finally {
            db.close()
        }
    }

    private fun complete(id: Long, status: Int): Intent? {
        // Sets the status the shadow DownloadManager reports for this id, standing in for the
        // service finishing the download.
        shadowOf(shadowOf(downloads).getRequest(id)).status = status
        // Notification permission is granted in both outcomes, so no notification in the failure
        // test comes from the status, not a denied permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Runs the receiver queued by the broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Drains every started activity and returns the first ACTION_VIEW intent, or null if none
        // was started.
        return generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
    }

    @Test
    fun searchLoadsTheSourceSearchUrlAndIsLogged() {
        val webView = openWebSources()
        compose.onNodeWithText("APKPure").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("vpn app")
        compose.onNodeWithText("Найти").performClick()
        compose.waitForIdle()
        // The space in the query is encoded as "+" in the search URL.
        assertEquals("https://apkpure.com/ru/search?q=vpn+app", shadowOf(webView).lastLoadedUrl)
        assertEquals("Поиск в APKPure: \"vpn app\"", logged(OperationType.CATALOG_SEARCH).message)

        compose.onNodeWithText("APKCombo").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("vlc")
        compose.onNodeWithText("Найти").performClick()
        compose.waitForIdle()
        // APKCombo carries the query in the URL path rather than in a parameter.
        assertEquals("https://apkcombo.com/ru/search/vlc", shadowOf(webView).lastLoadedUrl)

        // 4PDA has no search: its forum page opens and a hint stands in place of the field.
        compose.onNodeWithText("4PDA").performClick()
        compose.waitForIdle()
        assertEquals("https://4pda.to/forum/index.php?showforum=212", shadowOf(webView).lastLoadedUrl)
        assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun pageDownloadIsEnqueuedAndItsCompletionOpensTheFileInMainActivity() {
        // Byte values 0 to 255 repeat: index 200 becomes 200.toByte(), which is -56.
        val apk = ByteArray(2048) { it.toByte() }
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/files/get") { exchange ->
                exchange.sendResponseHeaders(200, apk.size.toLong())
                exchange.responseBody.use { it.write(apk) }
            }
            start()
        }
        try {
            val url = "http://127.0.0.1:${server.address.port}/files/get"
            val userAgent = "Mozilla/5.0 (Linux; Android 13) Test"
            val webView = openWebSources()
            // Imitates a page starting a download; the filename in the Content-Disposition value
            // becomes the request title checked below.
            shadowOf(webView).downloadListener.onDownloadStart(
                url, userAgent, "attachment; filename=\"app.apk\"", "application/vnd.android.package-archive", apk.size.toLong(),
            )
            compose.onNodeWithText("Загрузка начата").assertExists()

            // Only one download is queued, so the first row holds its id.
            val id = downloads.query(DownloadManager.Query()).use {
                it.moveToFirst()
                it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
            }
            val request = shadowOf(shadowOf(downloads).getRequest(id))
            assertEquals(url, request.uri.toString())
            assertTrue(Pair("User-Agent", userAgent) in request.requestHeaders)
            assertEquals("app.apk", request.title)
            val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk")
            assertEquals(file.path, request.destination.path)
            // Writes the served bytes to the request's destination, the file the completion is
            // expected to open.
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            // The !! fails the test if completion started no ACTION_VIEW intent.
            val opened = complete(id, DownloadManager.STATUS_SUCCESSFUL)!!

            // single() also asserts that exactly one notification was posted.
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals("downloads_ready", notification.channelId)
            assertEquals(MainActivity::class.java.name, opened.component?.className)
            assertEquals(FileProvider.getUriForFile(app, "com.ralsavik.toolbox.fileprovider", file), opened.data)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun failedDownloadIsLoggedAndOpensNothing() {
        // The URL is never fetched: complete() sets the failed status directly.
        val id = ApkDownloadManager(app).enqueue("http://127.0.0.1:9/broken.apk", null, null, null)
        assertNull(complete(id, DownloadManager.STATUS_FAILED))
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        val entry = logged(OperationType.DOWNLOAD)
        assertEquals(OperationStatus.ERROR, entry.status)
        // The entry's package name holds the last segment of the URL.
        assertEquals("broken.apk", entry.packageName)
    }
}
