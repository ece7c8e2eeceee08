/*
 * Invoking it asks model.shareFile to share the target file as application/octet-stream with a
 * fixed label.
 */
package com.ralsavik.toolbox.ui.screen.installer

import java.io.File

internal class ExportApksShareAction(private val model: InstallerViewModel, private val targetFile: File) {
    suspend operator fun invoke() = model.shareFile(targetFile, "application/octet-stream", "Экспорт .apks")
}
