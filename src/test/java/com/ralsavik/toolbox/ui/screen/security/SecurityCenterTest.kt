/*
 * Exercises the security centre end to end inside MainActivity. Two tests open it from Home and
 * answer its file picker with a prepared file: one with a test APK whose details must appear, one
 * with a text file that must fail. A third replaces the activity's content with its own nav host,
 * so it can open the route with a hash parameter directly and check the browser intent that the
 * VirusTotal card starts.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.rememberNavController
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.navigation.RalsavikNavHost
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The security centre as the user opens it from Home, and as the installer opens it with a hash. */
@RunWith(RobolectricTestRunner::class)
class SecurityCenterTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Opens the security centre from Home and answers its file picker with [file]. */
    private fun pick(file: File) {
        compose.onNodeWithText("Центр безопасности").performClick()
        compose.onNodeWithText("Выбрать файл").performClick()
        // Robolectric records the picker launch instead of showing it. receiveResult hands back
        // RESULT_OK with the file's Uri, as if the user had chosen it.
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * The analysis results appear asynchronously, so this waits up to 10 s for any node containing
     * the text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * performScrollToNode fails when no node matches, so it both asserts the text is present and
     * scrolls the list to it.
     */
    private fun assertInList(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun `a picked APK shows its package, sums, signer and risky permissions`() {
        val apk = File(compose.activity.cacheDir, "sms-reader.apk")
        // Copies the bundled test APK into the cache so the picker can return a plain file Uri.
        javaClass.getResourceAsStream("/security/sms-reader.apk")!!.use { input -> apk.outputStream().use { input.copyTo(it) } }
        pick(apk)
        // md5sum, sha1sum and sha256sum of src/test/resources/security/sms-reader.apk
        val sha256 = "5f518256e93dd0edf54ebcc68c55bdf1e3ee0991f73c90f56dbefd098afa3425"
        // The SHA-256 value is awaited first; the values below are then expected in the list.
        waitFor(sha256)
        listOf(
            "com.example.smsreader", "SMS Reader", "1.2.3 (7)", "1aa61f30688d11b2530421e38adb70ac",
            "37cd33bb630fdf05b4b8a5255f2290f1a47cba4d", "Test Signer", "Ralsavik Test",
            "android.permission.READ_SMS", "android.permission.SEND_SMS", "Доступ к SMS",
        ).forEach(::assertInList)
    }

    @Test
    fun `a file that is not an APK shows the analysis failure`() {
        val text = File(compose.activity.cacheDir, "notes.txt").apply { writeText("not an apk") }
        pick(text)
        // Waiting on the file name shows the pick was handled before the failure text is checked.
        waitFor("notes.txt")
        assertInList("Не удалось разобрать APK")
    }

    @Test
    fun `the hash route seeds the VirusTotal card and its page opens in the browser`() {
        // The installer opens this route with the hash of its file.
        compose.runOnUiThread {
            // Setting its own content replaces MainActivity's UI with a fresh nav host the test
            // controls.
            compose.activity.setContent {
                val navController = rememberNavController()
                RalsavikNavHost(navController = navController)
                // LaunchedEffect(Unit) navigates once, after the first composition.
                LaunchedEffect(Unit) { navController.navigate("security_center?hash=abc") }
            }
        }
        // The hash from the route should be filled into the card.
        compose.onNodeWithText("abc").assertExists()
        compose.onNodeWithText("Открыть в VirusTotal").performClick()
        compose.onNodeWithContentDescription("Открыть в браузере").performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The page address is the VirusTotal file URL with the hash appended.
        assertEquals("https://www.virustotal.com/gui/file/abc", intent.dataString)
    }
}
