/*
 * Handles DownloadManager completion broadcasts by looking up the finished download by its id and
 * logging a failure together with its reason code. For a successful download it makes sure the
 * file sits in the app's storage, copying it there when needed. It then logs the success, exposes
 * the file through a FileProvider URI, posts a notification that opens MainActivity with that URI
 * when notifications are allowed, and also tries to start the activity directly. The top-level
 * copy helper tries the DownloadManager file descriptor first, then the content resolver.
 */
package com.ralsavik.toolbox.data.download

import android.Manifest
import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.ralsavik.toolbox.MainActivity
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.data.repository.OperationLogger

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class DownloadCompleteReceiver : BroadcastReceiver() {

    /**
     * The receiver has no injected fields, so this singleton-component entry point is how
     * onReceive obtains the OperationLogger.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface LoggerEntryPoint {
        fun operationLogger(): OperationLogger
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val appContext = context.applicationContext
        // The logger is resolved before the action check, so this lookup runs on every broadcast,
        // including ones that are ignored.
        val operationLogger = EntryPointAccessors
            .fromApplication(appContext, LoggerEntryPoint::class.java)
            .operationLogger()

        if (intent?.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        // -1 is the default returned when the extra is absent; such broadcasts are dropped.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (id == -1L) return

        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(id)
        // The filter yields at most one row; a null or empty cursor means nothing is logged or
        // shown, and the inline use still closes the cursor on the early returns.
        dm.query(query)?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(statusIndex)
            val remoteUriString = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
            // This title also becomes the file name when the download is copied.
            val title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)) ?: "download.apk"
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                operationLogger.logDownload(
                    title = title,
                    sourceUrl = remoteUriString,
                    success = false,
                    message = "Загрузка не удалась (код $reason)"
                )
                return
            }

            // With no local URI the receiver stops without logging.
            val localUriString = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) ?: return
            val sourceUri = Uri.parse(localUriString)
            val targetFile = when {
                sourceUri.scheme == "file" -> {
                    val fromPath = File(sourceUri.path ?: return)
                    if (!fromPath.exists()) {
                        copyDownloadToAppStorage(context, dm, id, sourceUri, title) ?: return
                    } else if (!fromPath.absolutePath.startsWith(context.getExternalFilesDir(null)?.absolutePath.orEmpty())) {
                        // Files outside the app's external files dir are copied into it before sharing/opening.
                        copyDownloadToAppStorage(context, dm, id, sourceUri, title) ?: return
                    } else {
                        fromPath
                    }
                }
                else -> copyDownloadToAppStorage(context, dm, id, sourceUri, title) ?: return
            }

            operationLogger.logDownload(
                title = targetFile.name,
                sourceUrl = remoteUriString,
                success = true,
                message = "Файл скачан: ${targetFile.name}"
            )

            // The authority is the package name plus ".fileprovider"; the file must lie under a
            // path configured for that provider, or this call throws.
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                targetFile
            )
            // The explicit MainActivity target receives the URI as data; NEW_TASK is required
            // because the start comes from a non-activity context.
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = apkUri
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The request code is the Long hash of the id, e.g. id 42 gives 42;
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for the same id.
            val openPendingIntent = PendingIntent.getActivity(
                context,
                id.hashCode(),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions
            // skip the check.
            val canNotify = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED
            if (canNotify) {
                // The same PendingIntent serves both the tap action and the "view" button.
                val notification = NotificationCompat.Builder(context, "downloads_ready")
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(context.getString(R.string.download_ready_title))
                    .setContentText(context.getString(R.string.download_ready_text, targetFile.name))
                    .setContentIntent(openPendingIntent)
                    .setAutoCancel(true)
                    .addAction(
                        android.R.drawable.ic_menu_view,
                        context.getString(R.string.download_ready_action),
                        openPendingIntent,
                    )
                    .build()
                // Reusing the id hash as the notification id makes a repeated broadcast for one
                // download replace its notification instead of adding one.
                NotificationManagerCompat.from(context).notify(id.hashCode(), notification)
            }

            // Best-effort direct launch; failures are ignored.
            runCatching {
                // Any exception from this launch is discarded, and the notification posted above
                // stays.
                context.startActivity(launchIntent)
            }
        }
    }
}

/**
 * Copies into the external Downloads dir, or into internal filesDir when external storage is
 * unavailable, overwriting any same-named file, and returns null when both copy attempts fail.
 */
private fun copyDownloadToAppStorage(
    context: Context,
    manager: DownloadManager,
    downloadId: Long,
    sourceUri: Uri,
    fileName: String,
): File? {
    val targetDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    val targetFile = File(targetDir, fileName)
    val copied = runCatching {
        // A null descriptor leaves the block null, and a thrown exception is turned into null by
        // getOrNull; either way copied is false.
        manager.openDownloadedFile(downloadId)?.use { parcelFd ->
            FileInputStream(parcelFd.fileDescriptor).use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            }
            true
        }
    }.getOrNull() == true
    if (copied) return targetFile

    // Fallback: copy via ContentResolver.
    val copiedFallback = runCatching {
        // The fallback reads the original URI, and FileOutputStream truncates whatever the first
        // attempt may have partly written.
        context.contentResolver.openInputStream(sourceUri)?.use { input ->
            FileOutputStream(targetFile).use { output ->
                input.copyTo(output)
            }
        } ?: return@runCatching null
        true
    }.getOrNull() == true
    return if (copiedFallback) targetFile else null
}
