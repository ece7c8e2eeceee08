package com.ralsavik.toolbox.ui.common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

/**
 * Открывает JSON-отчёт во внешнем приложении. [report] — путь к файлу отчёта или сам текст
 * отчёта; текст сначала записывается в файл в кеше, чтобы отдать его через FileProvider.
 */
fun openJsonReport(context: Context, report: String) {
    val file = File(report).takeIf { it.isFile }
        ?: File(context.cacheDir, "report_${System.currentTimeMillis()}.json").apply { writeText(report) }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/json")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(Intent.createChooser(intent, "Открыть отчет").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, "Нет приложения для просмотра отчета", Toast.LENGTH_SHORT).show()
    }
}
