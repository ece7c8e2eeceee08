/*
 * Shows a tab row of catalog sources, a search field and button (or a hint for one source) and an
 * embedded WebView, all driven by WebSourcesViewModel. The view model's uiState gives the URL to
 * load. When the selected source changes, the navigator loads that URL, and each URL the WebView
 * reports as loaded goes back to the view model through onPageChanged. One-off messages from the
 * view model's events flow appear as snackbars. configureWebView sets up the WebView when it is
 * created and sends downloads to the view model.
 */
package com.ralsavik.toolbox.ui.screen.web

import android.annotation.SuppressLint
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralsavik.toolbox.R
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WebSourcesScreen(
    viewModel: WebSourcesViewModel = hiltViewModel(),
    onClose: () -> Unit,
) {
    // Collection is lifecycle-aware, so state updates stop arriving while the lifecycle is below
    // STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val webViewState = rememberWebViewState(uiState.currentUrl)
    val navigator = rememberWebViewNavigator()

    // Keyed only on source, so this runs on a tab change and not when currentUrl changes alone. A
    // blank URL is never loaded. The lastLoadedUrl check skips a reload when the WebView already
    // shows that exact URL.
    LaunchedEffect(uiState.source) {
        val currentUrl = uiState.currentUrl
        if (currentUrl.isNotBlank() && currentUrl != webViewState.lastLoadedUrl) {
            navigator.loadUrl(currentUrl)
        }
    }

    // Runs for each new lastLoadedUrl. While it is null, before any page has loaded, nothing is
    // reported.
    LaunchedEffect(webViewState.lastLoadedUrl) {
        webViewState.lastLoadedUrl?.let(viewModel::onPageChanged)
    }

    // The Unit key starts the collector once for the life of this composition. showSnackbar
    // suspends until the snackbar is dismissed, so messages are shown one at a time, in the order
    // they were emitted.
    LaunchedEffect(Unit) {
        viewModel.events.collect { message ->
            snackbarHostState.showSnackbar(message)
        }
    }

    DisposableEffect(Unit) {
        onDispose { }
    }

    // Back goes through the page history first, then closes the screen.
    val captureBackPresses = remember(navigator, onClose) {
        {
            // While the page history allows it, back moves one page back. For example, after three
            // page loads, two back presses stay inside the WebView and the third calls onClose.
            if (navigator.canGoBack) {
                navigator.navigateBack()
            } else {
                onClose()
            }
        }
    }
    // The handler is always enabled, so system back never reaches outer handlers while this screen
    // is shown.
    BackHandler(onBack = captureBackPresses)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { WebSourcesTitle() },
                navigationIcon = { TopBarNavigationIcon(onClose) },
                actions = { TopBarActions(viewModel, navigator) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Query edits, search presses and tab changes go straight to the view model. The new
            // state then comes back through uiState.
            WebSourcesControls(
                state = uiState,
                onQueryChange = viewModel::updateQuery,
                onSearch = viewModel::search,
                onSourceChange = viewModel::changeSource,
            )
            // onCreated hands the newly created android WebView to configureWebView along with the
            // view model.
            WebView(
                state = webViewState,
                navigator = navigator,
                modifier = Modifier.fillMaxSize(),
                onCreated = { webView -> configureWebView(webView, viewModel) },
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WebSourcesControls(
    state: WebSourcesUiState,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onSourceChange: (WebCatalogSource) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The selected index is the enum ordinal, and tabs are built in entries order. Reordering
        // the enum therefore reorders the tabs and keeps the selection matched to them.
        ScrollableTabRow(selectedTabIndex = state.source.ordinal, edgePadding = 0.dp) {
            WebCatalogSource.entries.forEach { source ->
                val onClick = remember(onSourceChange, source) {
                    { onSourceChange(source) }
                }
                Tab(
                    selected = state.source == source,
                    onClick = onClick,
                    text = { SourceTabLabel(source) },
                )
            }
        }
        // FORUM_4PDA gets a hint text instead of the query field and search button.
        if (state.source != WebCatalogSource.FORUM_4PDA) {
            OutlinedTextField(
                value = state.query,
                onValueChange = onQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = { WebSourcesSearchLabel() },
            )
            Button(
                onClick = onSearch,
                modifier = Modifier.fillMaxWidth(),
            ) {
                SearchButtonLabel()
            }
        } else {
            Text(
                text = stringResource(R.string.web_sources_4pda_hint),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
internal fun configureWebView(webView: WebView, viewModel: WebSourcesViewModel) {
    // Enables JavaScript, DOM and database storage, form-data saving, pinch zoom without on-screen
    // controls, and wide-viewport overview layout.
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        saveFormData = true
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        useWideViewPort = true
        loadWithOverviewMode = true
        // A fixed mobile Chrome user-agent string replaces the WebView's default user agent.
        userAgentString =
            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.230 Mobile Safari/537.36"
    }
    // CookieManager is a process-wide singleton, so accepting cookies here applies to every
    // WebView in the app. Third-party cookies are enabled only for this WebView.
    CookieManager.getInstance().apply {
        setAcceptCookie(true)
        setAcceptThirdPartyCookies(webView, true)
    }
    webView.webChromeClient = AccompanistWebChromeClient()
    webView.webViewClient = AccompanistWebViewClient()
    // The content-length argument is ignored. The URL is asserted non-null and passed to the view
    // model with the other request details.
    webView.setDownloadListener(
        DownloadListener { url, userAgent, contentDisposition, mimetype, _ ->
            viewModel.onDownloadRequested(
                url = url!!,
                userAgent = userAgent,
                contentDisposition = contentDisposition,
                mimeType = mimetype,
            )
        },
    )
}
