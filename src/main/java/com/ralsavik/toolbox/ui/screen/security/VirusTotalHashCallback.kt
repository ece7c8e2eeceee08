/*
 * Callback that appends the given hash to the VirusTotal file page URL and stores the result in
 * the shared holder. It then sets the flag that shows the web view.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.runtime.MutableState

internal class VirusTotalHashCallback(
    private val virusTotalUrl: MutableState<String>,
    private val showVirusTotalWebView: MutableState<Boolean>,
) : Function1<String, Unit> {
    override fun invoke(hash: String) {
        writeVirusTotalUrl(holder = virusTotalUrl, value = "https://www.virustotal.com/gui/file/${hash}")
        writeShowVirusTotalWebView(holder = showVirusTotalWebView, value = true)
    }
}
