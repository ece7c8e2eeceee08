/*
 * Opens the Apps tab of MainActivity over two packages registered in Robolectric's package
 * manager. It types queries into the search field and checks which rows appear, including the
 * empty-state text. It ends by opening a row's menu and starting the export dialog.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralsavik.toolbox.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Apps tab as the user opens it from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun `the Apps tab lists, searches and opens the export dialog`() {
        val app = compose.activity.application
        listOf("org.test.alpha" to "Alpha", "org.test.beta" to "Beta").forEach { (pkg, name) ->
            val apk = File(app.filesDir, "$pkg.apk").apply { writeBytes(ByteArray(10)) }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                versionName = "2.0"
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = name; sourceDir = apk.path }
            })
        }
        // The tab is the selectable "Приложения" node, not any other text that matches.
        compose.onNode(hasText("Приложения") and isSelectable()).performClick()
        val search = compose.onNode(hasSetTextAction())
        search.performTextReplacement("beta")
        // The list loads asynchronously, so the test waits for the first match before asserting
        // what is missing.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Beta")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        search.performTextReplacement("no such app")
        // A query matching nothing shows the "not found" text instead of rows.
        compose.onNodeWithText("Приложения не найдены").assertExists()
        search.performTextReplacement("alpha")
        compose.onNodeWithText("Alpha").assertExists()
        // Opens the overflow menu of the first row in the filtered list.
        compose.onAllNodesWithContentDescription("Ещё").onFirst().performClick()
        compose.onNodeWithText("Экспорт APK").performClick()
        // The export dialog is recognised by its title.
        compose.onNodeWithText("Экспорт приложения").assertExists()
    }
}
