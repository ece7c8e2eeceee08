/*
 * Shows VirusTotal inside an embedded web view, opening either the file report for a given hash or
 * the upload page. The composable remembers the URL, web view state and navigator, and connects
 * the page's file input to the system document picker. The chrome client stores the page's
 * callback and launches the picker, and the picker result hands the chosen URI back and clears the
 * stored callback. Back presses move through the web history before the screen closes.
 */
package com.ralsavik.toolbox.ui.screen.virustotal

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.ui.components.ToolboxTopBar
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState

@Composable
fun VirusTotalScreen(
    initialHash: String? = null,
    onClose: () -> Unit = {}
) {
    // The URL is only recomputed when initialHash changes. A null, empty or whitespace-only hash
    // falls back to the upload page, while a hash "abc" gives the report path ending in
    // /gui/file/abc.
    val url = remember(initialHash) {
        initialHash?.takeIf { it.isNotBlank() }?.let {
            "https://www.virustotal.com/gui/file/$it"
        } ?: "https://www.virustotal.com/gui/home/upload"
    }
    val webViewState = rememberWebViewState(url)
    val navigator = rememberWebViewNavigator()
    // Holds at most one pending file chooser callback. The chrome client sets it and the picker
    // result consumes it, so both sides share this state.
    val fileChooserCallback = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }
    val filePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        val uris = uri?.let { arrayOf(it) }
        // A cancelled pick yields a null uri, so the page is answered with null, meaning no file
        // was chosen.
        fileChooserCallback.value?.onReceiveValue(uris)
        // Cleared so a later chooser request never answers a callback that has already been used.
        fileChooserCallback.value = null
    }

    // Go back inside the web view first; close the screen only when there is no history left.
    BackHandler {
        if (navigator.canGoBack) navigator.navigateBack() else onClose()
    }

    Scaffold(
        topBar = { ToolboxTopBar(title = stringResource(id = R.string.virustotal)) }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The progress bar is only composed while the current page reports that it is loading.
            if (webViewState.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                )
            }

            Text(
                text = stringResource(id = R.string.virustotal_description),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(4.dp))

            WebView(
                state = webViewState,
                modifier = Modifier.fillMaxSize(),
                navigator = navigator,
                onCreated = { webView ->
                    webView.settings.apply {
                        // These settings are applied once, when the native view is created, and
                        // before any page loads.
                        javaScriptEnabled = true
                        domStorageEnabled = true
                    }
                    webView.webViewClient = AccompanistWebViewClient()
                },
                // Handed to WebView, which sets its chromeClient after onCreated.
                chromeClient = remember {
                    object : AccompanistWebChromeClient() {
                        override fun onShowFileChooser(
                            webView: android.webkit.WebView?,
                            filePathCallback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: WebChromeClient.FileChooserParams?
                        ): Boolean {
                            // If an earlier request is still pending, it is answered with null
                            // before being replaced, so each callback gets exactly one reply.
                            fileChooserCallback.value?.onReceiveValue(null)
                            fileChooserCallback.value = filePathCallback
                            filePickerLauncher.launch(arrayOf("*/*"))
                            // Returning true tells the web view that the app handles the chooser
                            // and will invoke filePathCallback itself.
                            return true
                        }
                    }
                }
            )
        }
    }
}
