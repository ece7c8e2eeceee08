/*
 * Puts RalsavikNavHost on MainActivity with a navigation controller the test holds, so it can read
 * the current route. It opens the dashboard from Home, dismisses the instructor card, and checks
 * that the dismissal is stored in preferences. It then follows two install actions to their
 * destinations.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.navigation.RalsavikNavHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dashboard, opened from Home's tools in MainActivity's navigation host: the instructor card and the install actions. */
@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun instructorStaysDismissedAndInstallActionsOpenTheirScreens() {
        lateinit var nav: NavHostController
        // Replaces the activity's content; `nav` is captured during composition and used after
        // `waitForIdle`.
        compose.activity.setContent {
            nav = rememberNavController()
            RalsavikNavHost(nav)
        }
        compose.waitForIdle()
        // The dashboard entry sits in Home's scrollable list, so it is scrolled into view first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Панель"))
        compose.onNodeWithText("Панель").performClick()
        compose.onNodeWithText("С чего начать").assertExists()
        compose.onNodeWithText("Понятно").performScrollTo().performClick()
        // Waits until the stored instructor flag turns false; only after that must the card be
        // gone.
        compose.waitUntil(5_000) { !runBlocking { UserPreferences(compose.activity).instructorFlow.first() } }
        compose.onNodeWithText("С чего начать").assertDoesNotExist()

        compose.onNodeWithText("Каталоги").performScrollTo().performClick()
        compose.waitForIdle()
        // The catalogs action navigates to the "web_sources" route.
        assertEquals("web_sources", nav.currentDestination?.route)
        // Popping returns to the dashboard; this is run on the UI thread.
        compose.runOnUiThread { nav.popBackStack() }
        compose.onNodeWithText("Выбрать файл").performScrollTo().performClick()
        compose.waitForIdle()
        // The file-picking action navigates to the "installer" route.
        assertEquals("installer", nav.currentDestination?.route)
    }
}
