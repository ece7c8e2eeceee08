/*
 * Turns package broadcasts about other apps into operation log entries. onReceive filters the
 * intent and keeps the broadcast alive with goAsync. On an IO coroutine it then resolves a display
 * label, builds a message and a status, and hands them to the OperationLogger obtained through the
 * Hilt entry point.
 */
package com.ralsavik.toolbox.data.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.ralsavik.toolbox.data.repository.OperationLogger
import com.ralsavik.toolbox.domain.entity.OperationStatus
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SystemPackageEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // The package name comes from the data URI's scheme-specific part; broadcasts without an
        // action or data are ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return

        if (packageName == context.packageName) {
            return
        }

        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        // A removal flagged as replacing is part of an update, which the ACTION_PACKAGE_ADDED
        // broadcast with replacing set reports as an update instead.
        if (action == Intent.ACTION_PACKAGE_REMOVED && replacing) {
            return
        }

        // goAsync lets the coroutine run after onReceive returns; finish in the finally block
        // releases the broadcast even if logging throws.
        val pendingResult = goAsync()
        val logger = resolveLogger(context)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val label = resolveLabel(context.packageManager, packageName)
                val message = buildMessage(action, label, replacing)
                // Removal and data clearing are logged as warnings; added, changed and any other
                // action count as success.
                val status = when (action) {
                    Intent.ACTION_PACKAGE_REMOVED -> OperationStatus.WARNING
                    Intent.ACTION_PACKAGE_DATA_CLEARED -> OperationStatus.WARNING
                    else -> OperationStatus.SUCCESS
                }
                logger.logSystemEvent(packageName, message, status)
            } finally {
                pendingResult.finish()
            }
        }
    }

    private fun buildMessage(action: String, label: String, replacing: Boolean): String {
        return when (action) {
            Intent.ACTION_PACKAGE_ADDED -> if (replacing) {
                "Обновлено приложение $label"
            } else {
                "Установлено приложение $label"
            }
            Intent.ACTION_PACKAGE_CHANGED -> "Изменены компоненты приложения $label"
            Intent.ACTION_PACKAGE_DATA_CLEARED -> "Очищены данные приложения $label"
            Intent.ACTION_PACKAGE_REMOVED -> "Удалено приложение $label"
            else -> "Системное событие для $label"
        }
    }

    private fun resolveLabel(pm: PackageManager, packageName: String): String {
        // If the package is gone or the lookup fails, as after a removal, the raw package name
        // serves as the label.
        return runCatching {
            val info = pm.getApplicationInfo(packageName, 0)
            pm.getApplicationLabel(info).toString()
        }.getOrElse { packageName }
    }

    private fun resolveLogger(context: Context): OperationLogger {
        // Receivers are not injected, so the logger is taken from the application's singleton
        // component on each broadcast.
        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            OperationLoggerEntryPoint::class.java
        )
        return entryPoint.operationLogger()
    }
}
