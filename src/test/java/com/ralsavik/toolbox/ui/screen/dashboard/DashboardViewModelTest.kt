/*
 * Tests DashboardViewModel against a fixed list of installed apps, served by a dynamic proxy for
 * InstalledAppsRepository. The view model uses the real storage analyser, download manager wrapper
 * and preferences. One test checks which apps the storage relief suggestion names. The other
 * checks how the direct-install URL is validated, trimmed and queued in Robolectric's
 * DownloadManager.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import android.app.Application
import android.app.DownloadManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.data.download.ApkDownloadManager
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.data.storage.StorageInsightsAnalyzer
import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.StorageReliefSuggestion.HeavyApp
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard's rules through the real DashboardViewModel over a known set of installed apps. */
@RunWith(RobolectricTestRunner::class)
class DashboardViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One mebibyte, 2^20 = 1 048 576 bytes.
     */
    private val mb = 1L shl 20
    private val apps = listOf(
        InstalledApp("com.android.system", "System", "1", 1, isSystem = true, sizeBytes = 900 * mb, installTime = 0),
        InstalledApp("org.small", "Small", "1", 1, isSystem = false, sizeBytes = 1 * mb, installTime = 0),
        InstalledApp("org.video", "Video", "1", 1, isSystem = false, sizeBytes = 50 * mb, installTime = 0),
        InstalledApp("org.game", "Game", "1", 1, isSystem = false, sizeBytes = 300 * mb, installTime = 0),
        InstalledApp("org.maps", "Maps", "1", 1, isSystem = false, sizeBytes = 120 * mb, installTime = 0),
    )

    /**
     * Every call goes through the proxy, and a call to any other repository method fails `check`.
     * This shows the view model only observes the installed apps.
     */
    private val viewModel = DashboardViewModel(
        ObserveInstalledAppsUseCase(
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InstalledAppsRepository::class.java)) { _, method, _ ->
                check(method.name == "observeInstalledApps"); flowOf(apps)
            } as InstalledAppsRepository
        ),
        StorageInsightsAnalyzer(),
        ApkDownloadManager(app),
        UserPreferences(app),
    )

    @Test
    fun storageReliefSuggestsTheHeaviestUserApps() {
        val suggestion = viewModel.state.value.storageSuggestion!!
        // The 900 MB system app is left out, and the user apps come heaviest first: Game 300, Maps
        // 120, Video 50. Small at 1 MB is not among them.
        assertEquals(
            listOf(HeavyApp("org.game", "Game", 300 * mb), HeavyApp("org.maps", "Maps", 120 * mb), HeavyApp("org.video", "Video", 50 * mb)),
            suggestion.heavyApps,
        )
        // 300 + 120 + 50 = 470 MiB reclaimable.
        assertEquals(470 * mb, suggestion.reclaimableBytes)
    }

    @Test
    fun installFromUrlChecksTheUrlThenEnqueuesIt() {
        // An empty field gives `Empty`, and text that is not a URL gives `Invalid`; neither is
        // enqueued.
        viewModel.installFromUrl()
        assertEquals(DashboardViewModel.DirectInstallMessage.Empty, viewModel.state.value.directInstallMessage)
        viewModel.onDirectUrlChange("not a url")
        viewModel.installFromUrl()
        assertEquals(DashboardViewModel.DirectInstallMessage.Invalid, viewModel.state.value.directInstallMessage)

        val url = "http://127.0.0.1:8080/files/app.apk"
        // The surrounding spaces are trimmed; the queued URI equals `url` without them.
        viewModel.onDirectUrlChange(" $url ")
        viewModel.installFromUrl()
        // Idling the main looper lets the enqueue work posted there finish before the state is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DashboardViewModel.DirectInstallMessage.Success, viewModel.state.value.directInstallMessage)
        // Success clears the input field.
        assertEquals("", viewModel.state.value.directInstallUrl)
        val downloads = app.getSystemService(DownloadManager::class.java)!!
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals(1, shadowOf(downloads).requestCount)
        assertEquals(url, request.uri.toString())
        // The download title is the last path segment of the URL.
        assertEquals("app.apk", request.title)
    }
}
