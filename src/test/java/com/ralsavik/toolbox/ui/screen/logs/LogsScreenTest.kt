/*
 * Drives the whole app through MainActivity to check that a package-added broadcast and an
 * uncaught exception on a background thread each become a log entry. The single test fills the log
 * first, then reaches the Logs screen from Home, narrows it with the filter, opens the crash entry
 * and deletes it. Rows are counted by their delete buttons, so every step that changes the list
 * waits on that count.
 */
package com.ralsavik.toolbox.ui.screen.logs

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ralsavik.toolbox.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The log as the app fills it (package broadcast, uncaught crash) and a user reads it from Home. */
@RunWith(RobolectricTestRunner::class)
class LogsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts nodes described as "Удалить"; the test treats this as the number of log rows on
     * screen.
     */
    private fun deleteButtons() = compose.onAllNodesWithContentDescription("Удалить").fetchSemanticsNodes().size

    @Test
    fun packageEventAndCrashLandInTheLogOpenedFromHome() {
        compose.activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")))
        // The exception escapes a separate thread, so the app's uncaught-exception path sees it
        // instead of the test; join returns only after that thread has ended.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        // Requiring a click action keeps the matcher on the Home tile and off any plain "Логи"
        // text.
        val logs = hasText("Логи") and hasClickAction()
        // Home scrolls, so the tile is brought into view before it is clicked.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(logs)
        compose.onNode(logs).performClick()
        // Entries are written asynchronously, so the wait runs until both rows appear: one for the
        // package event and one for the crash.
        compose.waitUntil(10_000) { deleteButtons() == 2 }
        compose.onNodeWithText("com.example.added").assertExists()

        compose.onNodeWithContentDescription("Фильтр").performClick()
        compose.onNodeWithText("Сбои").performClick()
        // With the "Сбои" filter on, only the crash row should remain.
        compose.waitUntil(5_000) { deleteButtons() == 1 }
        compose.onNodeWithText("Сбой приложения").performClick()
        // Opening the entry shows the exception text; substring matching allows for the text
        // around it.
        compose.onNodeWithText("java.lang.IllegalStateException: boom", substring = true).assertExists()

        compose.onNodeWithContentDescription("Удалить").performClick()
        // Deleting the last visible entry should leave the empty-state text.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Записей нет").fetchSemanticsNodes().isNotEmpty() }
    }
}
