/*
 * Builds the lazy item body for the VirusTotal card. It reads the file info, hash and analyzing
 * state from their holders and wires three click actions: launching the file picker, looking up a
 * hash, and opening the upload page. The last two write the same URL and web view flag holders.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun VirusTotalCardContent(
    fileInfo: MutableState<ApkFileInfo?>,
    sha256Hash: MutableState<String?>,
    isAnalyzing: MutableState<Boolean>,
    filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    virusTotalUrl: MutableState<String>,
    showVirusTotalWebView: MutableState<Boolean>,
): @Composable LazyItemScope.() -> Unit = {
    val fileInfoValue = readFileInfo(holder = fileInfo)
    val sha256HashValue = readSha256Hash(holder = sha256Hash)
    val isAnalyzingValue = readIsAnalyzing(holder = isAnalyzing)
    VirusTotalCard(
        fileInfo = fileInfoValue,
        sha256Hash = sha256HashValue,
        isAnalyzing = isAnalyzingValue,
        onPickFile = LaunchFilePickerAction(filePicker = filePicker),
        onOpenVirusTotal = remember { VirusTotalHashCallback(virusTotalUrl = virusTotalUrl, showVirusTotalWebView = showVirusTotalWebView) },
        onOpenVirusTotalUpload = remember { OpenVirusTotalUploadAction(virusTotalUrl = virusTotalUrl, showVirusTotalWebView = showVirusTotalWebView) }
    )
}
