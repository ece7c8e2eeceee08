package com.ralsavik.toolbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityIntentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun sharedPackageFileOpensTheInstaller() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = Intent(context, MainActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .setType("application/vnd.android.package-archive")
            .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavik.toolbox.fileprovider/cache/app.apk"))
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.onNode(hasText("Установщик") and isSelectable()).assertIsSelected()
        }
    }
}
