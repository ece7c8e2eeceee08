package com.ralsavik.toolbox.ui.screen.security

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class VirusTotalCardContent(
    private val fileInfo: MutableState<ApkFileInfo?>,
    private val sha256Hash: MutableState<String?>,
    private val isAnalyzing: MutableState<Boolean>,
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val virusTotalUrl: MutableState<String>,
    private val showVirusTotalWebView: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // State is read inside this composable so the card recomposes when the file, hash or
        // analyzing flag changes.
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
}
