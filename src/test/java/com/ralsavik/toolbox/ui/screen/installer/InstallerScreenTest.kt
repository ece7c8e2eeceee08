package com.ralsavik.toolbox.ui.screen.installer

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.data.install.InstallEvent
import com.ralsavik.toolbox.data.install.InstallEventBus
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A package file opened in MainActivity with a VIEW intent is analysed and installed on the installer screen. */
@RunWith(RobolectricTestRunner::class)
class InstallerScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The list composes only what is on screen, so it is scrolled to the text.
    private fun shown(text: String) = compose.waitUntil(20_000) {
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess ||
            compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun viewIntentAnalysesAndInstallsTheApk() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        runBlocking { InstallEventBus.emit(InstallEvent(-1, PackageInstaller.STATUS_FAILURE, null)) }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val apk = File(app.getExternalFilesDir(null), "sample.apk")
        apk.writeBytes(javaClass.getResourceAsStream("/installer/base.apk")!!.readBytes())
        val intent = Intent(Intent.ACTION_VIEW).setClass(app, MainActivity::class.java)
            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        ActivityScenario.launch<MainActivity>(intent).use {
            shown("com.ralsavik.sample")
            shown("Базовый APK • sample.apk")
            shown("تثبيت عبر النظام (موصى به)")
            compose.onNodeWithText("تثبيت عبر النظام (موصى به)").performClick()
            // Robolectric's session reports success on commit, as the system does after the user confirms.
            shown("Установка завершена")
        }
    }
}
