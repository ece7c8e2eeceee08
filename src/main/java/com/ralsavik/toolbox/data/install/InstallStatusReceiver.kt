/*
 * Handles the install-commit broadcast that the package installer sends back for a session. A
 * pending-user-action status is answered by starting the system confirmation screen. Every other
 * status is wrapped in an InstallEvent and published on InstallEventBus for collectors elsewhere.
 * Events with a missing session ID are only logged.
 */
package com.ralsavik.toolbox.data.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Parcelable
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InstallStatusReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive: action=${intent.action}")
        
        if (intent.action != ACTION_INSTALL_COMMIT) {
            Log.w(TAG, "Received non-install intent: ${intent.action}")
            return
        }
        
        // -1 marks a missing session ID, and a missing status is treated as a failure.
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        
        Log.d(TAG, "Install status received: sessionId=$sessionId, status=$status, message=$message")
        
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                Log.d(TAG, "STATUS_PENDING_USER_ACTION - launching confirmation intent")
                @Suppress("DEPRECATION")
                val confirmationIntent = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_INTENT) as? Intent
                // NEW_TASK is required because the activity is started from a receiver context,
                // not from an activity.
                confirmationIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (confirmationIntent != null) {
                    Log.d(TAG, "Starting confirmation activity")
                    context.startActivity(confirmationIntent)
                } else {
                    Log.e(TAG, "No confirmation intent found!")
                }
            }
            else -> {
                if (sessionId != -1) {
                    Log.d(TAG, "Emitting install event to event bus")
                    // emit is a suspend call and onReceive is not, so publishing is launched in a
                    // fresh IO coroutine and may finish after onReceive returns.
                    CoroutineScope(Dispatchers.IO).launch {
                        InstallEventBus.emit(InstallEvent(sessionId, status, message))
                        Log.d(TAG, "Event emitted successfully")
                    }
                } else {
                    Log.e(TAG, "Invalid sessionId: $sessionId")
                }
            }
        }
    }
    
    companion object {
        private const val TAG = "InstallStatusReceiver"
        const val ACTION_INSTALL_COMMIT = "com.ralsavik.toolbox.action.INSTALL_COMMIT"
    }
}
