/*
 * Action that points the shared VirusTotal URL holder at the site's upload page. It writes the URL
 * before setting the flag that shows the web view.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.runtime.MutableState

internal class OpenVirusTotalUploadAction(
    private val virusTotalUrl: MutableState<String>,
    private val showVirusTotalWebView: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        writeVirusTotalUrl(holder = virusTotalUrl, value = "https://www.virustotal.com/gui/home/upload")
        writeShowVirusTotalWebView(holder = showVirusTotalWebView, value = true)
    }
}
