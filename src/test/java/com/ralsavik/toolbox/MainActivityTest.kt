/*
 * Drives MainActivity under Robolectric through Compose semantics and checks three behaviours. The
 * app starts on Home, and every Home tool opens its own screen and returns with Back. The bottom
 * bar selects each tab. A theme change is written to DataStore and survives activity recreation.
 * The helpers `tab` and `openAndComeBack` find nodes by text plus selectability. The visible home
 * title marks whether Home is the screen on display.
 */
package com.ralsavik.toolbox

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.domain.model.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Present only while Home is shown, so its absence after a click proves navigation left Home.
     */
    private val homeTitle = "⚡ Ralsavik Toolbox"

    /**
     * Bottom bar items are selectable nodes, which tells a tab apart from a Home tool card with
     * the same label.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and isSelectable())

    /**
     * Scrolls the Home list to the node when `inList` is true, then clicks it and checks that Home
     * is gone. It then presses Back and checks that Home is back, so each call leaves the app on
     * Home for the next one.
     */
    private fun openAndComeBack(node: SemanticsMatcher, inList: Boolean = true) {
        if (inList) compose.onNode(hasScrollToNodeAction()).performScrollToNode(node)
        compose.onNode(node).performClick()
        compose.waitForIdle()
        compose.onNodeWithText(homeTitle).assertDoesNotExist()
        // The back dispatcher is driven on the UI thread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText(homeTitle).assertExists()
    }

    @Test
    fun startsOnHomeAndEachToolOpensItsScreen() {
        compose.onNodeWithText(homeTitle).assertExists()
        tab("Главная").assertIsSelected()
        listOf("Установщик", "Центр безопасности", "Каталоги", "Тест DNS", "Приложения", "Аналитика", "Логи")
            .forEach { openAndComeBack(hasText(it) and hasClickAction() and !isSelectable()) }
        // Settings is reached by its icon's content description rather than from the scrolled tool
        // list.
        openAndComeBack(hasContentDescription("Настройки"), inList = false)
    }

    @Test
    fun bottomBarOpensItsScreens() {
        // The loop ends on "Главная", which is why the home title must exist afterwards.
        for (label in listOf("Установщик", "Приложения", "Настройки", "Главная")) {
            tab(label).performClick()
            tab(label).assertIsSelected()
        }
        compose.onNodeWithText(homeTitle).assertExists()
    }

    @Test
    fun themeChoiceIsKeptInDataStoreAndSurvivesRecreation() {
        val prefs = UserPreferences(ApplicationProvider.getApplicationContext<Context>())
        // The test expects the theme button to move the stored mode to the value `next()` gives
        // for it.
        val expected = runBlocking { prefs.themeModeFlow.first() }.next()
        tab("Настройки").performClick()
        compose.onNodeWithContentDescription("Сменить тему").performClick()
        // DataStore runs the edit's transform on the caller's (main) thread: let the main looper run.
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { prefs.themeModeFlow.first() } == expected
        }

        // Recreating the activity forces the settings screen to read the mode back, so the label
        // for `expected` shows only if it was stored.
        compose.activityRule.scenario.recreate()
        val text = when (expected) {
            ThemeMode.LIGHT -> "Светлая"
            ThemeMode.DARK -> "Тёмная"
            ThemeMode.SYSTEM -> "Как в системе"
        }
        compose.onNodeWithText(text).assertExists()
    }
}
