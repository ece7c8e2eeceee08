/*
 * Robolectric UI tests that install a packaged APK into the shadow package manager, launch
 * MainActivity, and drive the Apps tab through its cards with Compose test matchers. Each test
 * starts from install(): the APK resource is copied into the cache directory, parsed with
 * getPackageArchiveInfo, pointed at that copy and installed before the activity starts. The UI
 * tests share openApps() and onCard() to reach the app's card. The missing-package test skips the
 * UI: it builds view models straight from the activity with viewModel() and polls them with
 * until().
 */
package com.ralsavik.toolbox.ui.screen.trackers

import android.app.Application
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.ui.screen.components.ComponentsViewModel
import com.ralsavik.toolbox.ui.screen.manifest.ManifestViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The manifest, components and tracker jobs from MainActivity's Apps tab through their screens,
 * view models and the real repository, for an app installed from a real APK
 * (src/test/resources/details/tracked.apk: aapt manifest plus a classes.dex that holds
 * com.stripe.android.Stripe). The unknown package goes through the view models from
 * MainActivity's Hilt factory, with the route argument as the navigation entry gives it.
 */
@RunWith(RobolectricTestRunner::class)
class AppDetailsTest {
    /**
     * Creates no activity of its own; it attaches to whatever the scenario launches in install(),
     * so there is no content to find before then.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pkg = "com.example.tracked"
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun install() {
        val apk = File(app.cacheDir, "tracked.apk")
        // A missing resource gives null here, and the !! fails setup at once rather than later
        // inside the package parser.
        javaClass.getResourceAsStream("/details/tracked.apk")!!.use { input -> apk.outputStream().use { input.copyTo(it) } }
        // These flags make the parser fill in the permissions and the four component arrays that
        // the manifest and components tests read back.
        val flags = PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
            PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS
        val info = app.packageManager.getPackageArchiveInfo(apk.path, flags)!!
        // Points sourceDir at the cached copy, so code that opens the installed app's file by that
        // path finds a real APK with its classes.dex.
        info.applicationInfo!!.sourceDir = apk.path
        shadowOf(app.packageManager).installPackage(info)
        // Launched last, so the package is already installed when MainActivity first starts.
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun close() {
        // Guards the case where install() threw before scenario was assigned.
        if (::scenario.isInitialized) scenario.close()
    }

    /**
     * Builds the view model with the activity's default factory and extras whose DEFAULT_ARGS_KEY
     * bundle carries packageName. The key joins the type name and package, so each pair gets its
     * own instance in the activity's store instead of a cached one.
     */
    private fun <T : ViewModel> viewModel(type: Class<T>, packageName: String): T {
        var vm: T? = null
        // onActivity runs the block on the main thread before returning, so vm is set by the time
        // it is read below.
        scenario.onActivity { activity ->
            val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras)
            extras[DEFAULT_ARGS_KEY] = bundleOf("packageName" to packageName)
            vm = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[type.name + packageName, type]
        }
        return vm!!
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks. It returns
     * silently on timeout, so the caller's assertions are what report the failure.
     */
    private fun until(check: () -> Boolean) {
        repeat(500) {
            if (check()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Substring matching lets labels with extra text count, such as "package:
     * com.example.tracked"; waitUntil throws after 10 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Opens the Apps tab, searches for the installed app and waits for its card. */
    private fun openApps() {
        // isSelectable narrows the match to the tab item, leaving other nodes that carry the same
        // text.
        compose.onNode(hasText("Приложения") and isSelectable()).performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(pkg)
        waitFor(pkg)
    }

    /**
     * Scopes a match to nodes under the one carrying the package name, so same-labelled controls
     * elsewhere on the screen are not picked up.
     */
    private fun onCard(matcher: SemanticsMatcher) = compose.onNode(matcher and hasAnyAncestor(hasText(pkg)))

    @Test
    fun `manifest overview shows package, version, permissions and activities`() {
        openApps()
        onCard(hasText("Манифест")).performClick()
        waitFor("package: $pkg")
        listOf("versionName: 1.2", "android.permission.CAMERA", "android.permission.INTERNET", "$pkg.SettingsActivity")
            .forEach { compose.onNodeWithText(it, substring = true).assertExists() }
    }

    @Test
    fun `components list counts each kind`() {
        openApps()
        onCard(hasText("Компоненты")).performClick()
        waitFor("Активности (2)")
        listOf("Сервисы (1)", "Приёмники (1)", "Провайдеры (1)", "com.example.tracked.data").forEach {
            // Items of a scrolling list that are not laid out have no semantics nodes, so each
            // target is scrolled into view before assertExists.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it, substring = true))
            compose.onNodeWithText(it, substring = true).assertExists()
        }
    }

    @Test
    fun `tracker scan finds the catalogued class and writes the hosts file`() {
        openApps()
        // Opens the card's overflow menu, which holds the tracker check.
        onCard(hasContentDescription("Ещё")).performClick()
        compose.onNodeWithText("Проверить трекеры").performClick()
        waitFor("Обнаружено трекеров: 1")
        compose.onNodeWithText("Stripe").assertExists()
        // A file where the export folder belongs: the export fails, and says so.
        val blocker = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "RalsavikToolbox")
        // An empty regular file where the export folder should go means no directory can be
        // created there, so this first export must fail.
        blocker.parentFile!!.mkdirs(); blocker.writeText("")
        compose.onNodeWithText("Экспорт в hosts").performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Не удалось экспортировать") == true }
        // With the blocker removed, the second export can create the folder and write into it.
        blocker.delete()
        compose.onNodeWithText("Экспорт в hosts").performClick()
        val hosts = File(blocker, "${pkg}_trackers_hosts.txt")
        compose.waitUntil(10_000) { hosts.exists() }
        // The file content is the assertion message, so a failure shows what was actually written.
        assertTrue(hosts.readText(), hosts.readLines().contains("0.0.0.0 com.stripe.android"))
    }

    @Test
    fun `a package that is not installed shows the error`() {
        val missing = "com.example.missing"
        val manifest = viewModel(ManifestViewModel::class.java, missing)
        val components = viewModel(ComponentsViewModel::class.java, missing)
        val trackers = viewModel(TrackerDetailsViewModel::class.java, "trackers")
        // This view model gets its package through loadTrackers, not the route argument.
        trackers.loadTrackers(missing)
        // Waits until all three view models have stopped loading before their results are read.
        until { !manifest.state.value.isLoading && !components.state.value.isLoading && !trackers.isLoading.value }
        assertNotNull(manifest.state.value.error)
        assertNotNull(components.state.value.error)
        assertNull(trackers.trackerInfo.value)
    }
}
