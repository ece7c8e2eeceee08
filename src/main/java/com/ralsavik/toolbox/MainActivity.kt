package com.ralsavik.toolbox

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralsavik.toolbox.ui.RalsavikToolboxApp
import com.ralsavik.toolbox.util.InstallPermissionTracker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The only activity. A package file it is opened with (VIEW data) becomes
 * the pending installer URI, which the navigation host hands to the installer.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var installPermissionTracker: InstallPermissionTracker

    private var pendingInstallerUri by mutableStateOf<Uri?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its intent, which was already handled.
        if (savedInstanceState == null) handleIntent(intent)
        setContent {
            RalsavikToolboxApp(
                pendingInstallerUri = pendingInstallerUri,
                onConsumeInstallerUri = { pendingInstallerUri = null }
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        installPermissionTracker.update(packageManager.canRequestPackageInstalls())
    }

    private fun handleIntent(intent: Intent?) {
        val uri = if (intent?.action == Intent.ACTION_VIEW) intent.data else null
        if (uri != null) pendingInstallerUri = uri
    }
}
