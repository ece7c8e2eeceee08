/*
 * Fills the security screen's lazy list from the shared state holders. The VirusTotal card is
 * always added first and the tips item last. The APK info and hash cards appear only once file
 * info is present, and the findings card only when that info has findings.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class LazyColumnContent(
    private val fileInfo: MutableState<ApkFileInfo?>,
    private val sha256Hash: MutableState<String?>,
    private val isAnalyzing: MutableState<Boolean>,
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val virusTotalUrl: MutableState<String>,
    private val showVirusTotalWebView: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        listScope.item(content = VirusTotalCardContent(fileInfo = fileInfo, sha256Hash = sha256Hash, isAnalyzing = isAnalyzing, filePicker = filePicker, virusTotalUrl = virusTotalUrl, showVirusTotalWebView = showVirusTotalWebView))

        val info: ApkFileInfo? = readFileInfo(holder = fileInfo)
        if (info != null) {
            listScope.item(content = ApkInfoItemContent(info = info))
            listScope.item(content = HashSumsItemContent(info = info))
            // An empty findings list adds no card, so with file info present the list then holds
            // four items.
            if (info.findings.isNotEmpty()) listScope.item(content = FindingsItemContent(info = info))
        }

        listScope.item(content = SecurityCenterComposables.securityTipsItem)
    }
}
