/*
 * Runs APK analysis on the picked URI and stores the outcome in the screen's shared state holders.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

internal suspend fun analyzeSelectedFile(
    context: Context,
    uri: Uri,
    fileInfo: MutableState<ApkFileInfo?>,
    sha256Hash: MutableState<String?>,
    isAnalyzing: MutableState<Boolean>,
) {
    val analyzedFileInfo: ApkFileInfo? = analyzeApkFile(context = context, uri = uri)
    writeFileInfo(holder = fileInfo, value = analyzedFileInfo)
    // A null analysis result also clears the stored hash.
    writeSha256Hash(holder = sha256Hash, value = analyzedFileInfo?.sha256)
    // Cleared only after both results are stored; nothing here sets it to true.
    writeIsAnalyzing(holder = isAnalyzing, value = false)
}
