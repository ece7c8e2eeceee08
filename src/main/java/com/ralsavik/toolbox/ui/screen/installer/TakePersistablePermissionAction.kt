/*
 * Asks the content resolver to persist read permission on the Uri and logs the outcome to
 * DiagnosticLogger; failures are caught and never rethrown.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.content.Intent
import android.net.Uri
import android.util.Log

import com.ralsavik.toolbox.util.DiagnosticLogger

internal class TakePersistablePermissionAction(private val model: InstallerViewModel, private val uri: Uri) {
    suspend operator fun invoke() {
        try {
            model.context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            DiagnosticLogger.logTakePersistablePermissionEnd(true)
        } catch (e: SecurityException) {
            DiagnosticLogger.logTakePersistablePermissionEnd(false, "SecurityException: ${e.message}")
        } catch (e: Exception) {
            Log.e("InstallerViewModel", "Error taking permission", e)
            DiagnosticLogger.logTakePersistablePermissionEnd(false, "${e::class.java.simpleName}: ${e.message}")
        }
    }
}
