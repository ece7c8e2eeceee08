/*
 * Verifies that AnalyticsViewModel's statistics and storage figures match the packages installed
 * in Robolectric's package manager, and that the Analytics screen recounts on refresh. `install`
 * makes an APK file of an exact size and registers a package pointing at it. The test takes those
 * numbers from the view model that the activity provides, then reads the same totals through the
 * screen's texts.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.ralsavik.toolbox.MainActivity
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** App statistics and storage from the apps in the package manager, through the Hilt-built view model. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsViewModelTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L

    /**
     * Registers `pkg` with a sparse APK of `megabytes` MiB and an install time of `installDay`
     * days since the epoch. Its label is the last segment of the package name, and it can be
     * flagged as a system app.
     */
    private fun install(pkg: String, megabytes: Long, installDay: Long, system: Boolean) {
        val app = compose.activity.application
        val apk = File(app.filesDir, "$pkg.apk")
        // `setLength` gives the file its full size without writing any data; for example, 3
        // becomes 3 × 1024 × 1024 bytes.
        RandomAccessFile(apk, "rw").use { it.setLength(megabytes * 1024 * 1024) }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            firstInstallTime = installDay * day
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                nonLocalizedLabel = pkg.substringAfterLast('.')
                sourceDir = apk.path
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
    }

    @Test
    fun `counts, largest, recent and storage follow the installed apps, and refresh recounts`() {
        // The package list is captured before installing, so the expected counts include whatever
        // packages were already present.
        val before = compose.activity.packageManager.getInstalledPackages(PackageManager.PackageInfoFlags.of(0))
        install("org.test.medium", 3, installDay = 19_000, system = false)
        install("org.test.big", 5, installDay = 18_000, system = true)
        install("org.test.small", 1, installDay = 20_000, system = false)
        install("org.test.tiny", 2, installDay = 17_000, system = true)
        val vm = ViewModelProvider(compose.activity)[AnalyticsViewModel::class.java]
        val total = before.size + 4
        // Statistics arrive asynchronously; the wait ends once all four new packages are counted.
        compose.waitUntil(5_000) { vm.statistics.value.totalApps == total }

        val stats = vm.statistics.value
        val systemBefore = before.count { (it.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0 }
        assertEquals(systemBefore + 2, stats.systemApps)
        assertEquals(total - systemBefore - 2, stats.userApps)
        // Sizes are big 5, medium 3, tiny 2 and small 1 MiB. The ranking is by size alone,
        // whatever the system flag.
        assertEquals(
            listOf("org.test.big", "org.test.medium", "org.test.tiny", "org.test.small"),
            stats.topLargestApps.take(4).map { it.packageName }
        )
        // 5 × 1024 × 1024 bytes is shown as "5.0 MB".
        assertEquals("5.0 MB", stats.topLargestApps.first().sizeFormatted)
        // Newest first by install day: small 20 000, medium 19 000, big 18 000, tiny 17 000. The
        // filter keeps only this test's packages.
        assertEquals(
            listOf("org.test.small", "org.test.medium", "org.test.big", "org.test.tiny"),
            stats.recentlyInstalled.filter { it.packageName.startsWith("org.test.") }.map { it.packageName }
        )
        val storage = vm.storageInfo.value
        assertEquals(Environment.getDataDirectory().totalSpace, storage.totalSpace)
        // Used and free space must add up exactly to the data directory's total.
        assertEquals(storage.totalSpace, storage.usedSpace + storage.freeSpace)

        // Opens Analytics from the Home tool list and waits until the screen shows the same total
        // as the view model.
        val tool = hasText("Аналитика") and hasClickAction()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(tool)
        compose.onNode(tool).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Всего: $total")).fetchSemanticsNodes().isNotEmpty() }
        // The package added after the screen loaded appears in the total only after the refresh
        // button is pressed.
        install("org.test.new", 1, installDay = 21_000, system = false)
        compose.onNodeWithContentDescription("Обновить").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Всего: ${total + 1}")).fetchSemanticsNodes().isNotEmpty() }
    }
}
