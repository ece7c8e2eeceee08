/*
 * Asks the user for Android's VPN consent and, when enabling was requested and consent is granted,
 * calls toggleAiUnlock(true) on the injected repository before closing. onCreate reads the
 * requested state from the launch intent, requestPermission shows the system dialog only if it is
 * needed, and handlePermissionResult handles both the dialog result and the already-granted case.
 */
package com.ralsavik.toolbox.ui.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class VpnPermissionActivity : Hilt_VpnPermissionActivity() {

    @Inject
    lateinit var repository: NetworkOptimizationRepository

    /**
     * Registered as a field initializer so the launcher exists before the activity starts; only
     * RESULT_OK counts as granted.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePermissionResult(result.resultCode == Activity.RESULT_OK)
        }

    /**
     * Defaults to true, so a launch without the extra is treated as a request to enable.
     */
    private var desiredState: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        desiredState = intent?.getBooleanExtra(EXTRA_ENABLE_STATE, true) ?: true
        requestPermission()
    }

    private fun requestPermission() {
        // prepare returns null when consent already exists, so no dialog is shown and the result
        // is handled at once as granted.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            permissionLauncher.launch(intent)
        } else {
            handlePermissionResult(true)
        }
    }

    private fun handlePermissionResult(granted: Boolean) {
        // A denied consent or a request to disable skips the toggle entirely.
        if (granted && desiredState) {
            // finish() below cancels lifecycleScope, so the toggle runs as NonCancellable.
            lifecycleScope.launch {
                withContext(NonCancellable) { repository.toggleAiUnlock(true) }
            }
        }
        // Runs on every path, so the activity never stays open after the decision.
        finish()
    }

    companion object {
        private const val EXTRA_ENABLE_STATE = "extra_enable_state"

        fun intent(context: Context, enable: Boolean): Intent {
            return Intent(context, VpnPermissionActivity::class.java).apply {
                putExtra(EXTRA_ENABLE_STATE, enable)
                // Required because start may be called from a non-activity context such as a
                // service.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        fun start(context: Context, enable: Boolean) {
            context.startActivity(intent(context, enable))
        }
    }
}
