package com.ralsavik.toolbox

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.data.system.SystemPackageEventReceiver
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: WorkManager with Hilt's worker factory, crash logging, the "downloads_ready"
 * notification channel and the receiver of package events from the system.
 */
@HiltAndroidApp(Application::class)
class RalsavikToolboxApp : Hilt_RalsavikToolboxApp(), Configuration.Provider {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    @Inject
    lateinit var operationLogger: OperationLogger

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // The crash is stored in the operation log, then the previous handler ends the process.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching { operationLogger.logCrash(throwable) }
            previousHandler?.uncaughtException(thread, throwable)
        }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                "downloads_ready",
                getString(R.string.channel_downloads_name),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = getString(R.string.channel_downloads_description) }
        )
        // Package broadcasts reach only receivers registered at run time (Android 8+).
        val packageEvents = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)
            addDataScheme("package")
        }
        ContextCompat.registerReceiver(
            this, SystemPackageEventReceiver(), packageEvents, ContextCompat.RECEIVER_EXPORTED
        )
    }
}
