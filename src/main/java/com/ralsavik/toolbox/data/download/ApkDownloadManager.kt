package com.ralsavik.toolbox.data.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Ставит загрузку APK в очередь системного DownloadManager. Файл ложится в папку Download
 * внешних файлов приложения, которую [DownloadCompleteReceiver] открывает на месте, а
 * res/xml/file_paths.xml отдаёт через FileProvider.
 */
@Singleton
class ApkDownloadManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Returns the DownloadManager id; the receiver gets the same id in DOWNLOAD_COMPLETE. The file
     * name comes from Content-Disposition, else from the URL, and is also the download's title,
     * which the receiver reads back as the file name.
     */
    fun enqueue(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?): Long {
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle(fileName)
            setDescription(url)
            mimeType?.let(::setMimeType)
            userAgent?.let { addRequestHeader("User-Agent", it) }
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        }
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return manager.enqueue(request)
    }
}
