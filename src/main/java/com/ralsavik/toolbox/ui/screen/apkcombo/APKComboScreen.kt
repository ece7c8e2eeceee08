/*
 * Shows a website inside a WebView, with a top bar for search, home, refresh and back, and hands
 * file downloads to the system DownloadManager. Page state comes from the view model's uiState:
 * currentUrl and loadRequest decide what the WebView loads, and searchQuery fills the search
 * field. Search input, home and search submission go to the view model, while refresh and back act
 * directly on the WebView navigator. Loading flags and progress are kept locally and passed down
 * to drive the thin progress bar under the top bar. One-off events from the view model appear as
 * snackbars.
 */
package com.ralsavik.toolbox.ui.screen.apkcombo

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState

/**
 * APKCombo WebView screen
 * Features: Material3 TopAppBar, custom WebView settings, download support, toolbar
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun APKComboScreen(
    onNavigateBack: () -> Unit,
    viewModel: APKComboViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Built from the URL held in uiState when the screen first composes; later URL changes are
    // applied by the navigator effect below.
    val webViewState = rememberWebViewState(uiState.currentUrl)
    val webViewNavigator = rememberWebViewNavigator()
    // Starts as true with progress 0, so the progress bar can show before the WebView reports its
    // first load.
    var isLoading by remember { mutableStateOf(true) }
    var loadingProgress by remember { mutableFloatStateOf(0f) }

    // Collect events
    LaunchedEffect(Unit) {
        // Runs for as long as the screen is composed. showSnackbar suspends until the snackbar is
        // dismissed, so events are shown one at a time in arrival order.
        viewModel.events.collect { event ->
            when (event) {
                is APKComboEvent.ShowMessage -> {
                    snackbarHostState.showSnackbar(event.message)
                }
                is APKComboEvent.ShowError -> {
                    // Errors get the same snackbar as plain messages, with no separate styling.
                    snackbarHostState.showSnackbar(event.message)
                }
            }
        }
    }

    // Load URL on each request, also when the same URL is asked for again
    LaunchedEffect(uiState.currentUrl, uiState.loadRequest) {
        // The effect reruns when either key changes, but a load is only issued when the wanted URL
        // differs from the WebView's last loaded URL. For example, after the user follows links
        // away from the home page, a new loadRequest with an unchanged currentUrl reloads that
        // URL.
        if (uiState.currentUrl != webViewState.lastLoadedUrl) {
            webViewNavigator.loadUrl(uiState.currentUrl)
        }
    }

    // Track loading state
    LaunchedEffect(webViewState.isLoading) {
        isLoading = webViewState.isLoading
        // Forcing progress to 1 when loading stops hides the bar, because its visibility needs
        // progress below 1.
        if (!webViewState.isLoading) {
            loadingProgress = 1f
        }
    }

    LaunchedEffect(webViewState.loadingState) {
        if (webViewState.loadingState is LoadingState.Loading) {
            // Progress is a 0..1 fraction. The explicit cast is needed because a property of
            // another class can't be smart-cast after the check.
            loadingProgress = (webViewState.loadingState as LoadingState.Loading).progress
        }
    }

    // Handle system back button
    BackHandler {
        // Back steps through the WebView history first and only leaves the screen when there is no
        // page to return to. The toolbar back button below does the same.
        if (webViewNavigator.canGoBack) {
            webViewNavigator.navigateBack()
        } else {
            onNavigateBack()
        }
    }

    Scaffold(
        topBar = {
            APKComboTopBar(
                searchQuery = uiState.searchQuery,
                onSearchQueryChange = viewModel::updateSearchQuery,
                onSearch = viewModel::search,
                onHome = viewModel::goHome,
                onRefresh = { webViewNavigator.reload() },
                onBack = {
                    if (webViewNavigator.canGoBack) {
                        webViewNavigator.navigateBack()
                    } else {
                        onNavigateBack()
                    }
                },
                isLoading = isLoading,
                loadingProgress = loadingProgress
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // onCreated runs when the WebView is built, so these settings and the download
            // listener are in place before content loads.
            WebView(
                state = webViewState,
                modifier = Modifier.fillMaxSize(),
                navigator = webViewNavigator,
                onCreated = { webView ->
                    // Configure WebView settings
                    webView.settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        // Pinch zoom is on but the on-screen zoom buttons are hidden. Wide
                        // viewport with overview mode fits the page width to the screen.
                        setSupportZoom(true)
                        builtInZoomControls = true
                        displayZoomControls = false
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        // A fixed mobile browser user agent is sent instead of the WebView's
                        // default one.
                        userAgentString = "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.230 Mobile Safari/537.36"
                    }

                    // Set download listener
                    webView.setDownloadListener { url, userAgent, contentDisposition, _, _ ->
                        try {
                            // The name comes only from the Content-Disposition header, not from
                            // the URL.
                            val fileName = downloadFileName(contentDisposition)
                            // The download runs in the system DownloadManager, outside the app. A
                            // notification stays after completion, and the file is saved in the
                            // public Downloads folder under the derived name.
                            val request = DownloadManager.Request(Uri.parse(url)).apply {
                                setTitle(fileName)
                                setDescription("Загрузка с APKCombo")
                                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS,
                                    fileName
                                )
                                // The server is sent the same user agent the page used, so the
                                // download request matches the browsing client.
                                addRequestHeader("User-Agent", userAgent)
                            }

                            val downloadManager = webView.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            // enqueue only queues the download, so the toast below confirms the
                            // start, not the completion.
                            downloadManager.enqueue(request)

                            Toast.makeText(webView.context, "Загрузка начата", Toast.LENGTH_SHORT).show()
                        } catch (e: Exception) {
                            // Any failure, such as a bad URI or a destination that can't be set,
                            // is only reported in a long toast. Nothing is retried.
                            Toast.makeText(webView.context, "Ошибка загрузки: ${e.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            )
        }
    }
}

/**
 * Takes the text after the first "filename=", strips surrounding double quotes and keeps only the
 * part after the last slash or backslash. For example, attachment; filename="../x/app.apk" gives
 * app.apk. A null header, a header without "filename=" (substringAfter then returns ""), or a
 * result of "." or ".." falls back to download.apk.
 */
private fun downloadFileName(contentDisposition: String?): String {
    val name = contentDisposition?.substringAfter("filename=", "")?.trim('"')
        ?.substringAfterLast('/')?.substringAfterLast('\\')
    return if (name.isNullOrEmpty() || name == "." || name == "..") "download.apk" else name
}

/**
 * TopAppBar needs this opt-in in Material3. The bar swaps its title for a search field when search
 * is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun APKComboTopBar(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onHome: () -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit,
    isLoading: Boolean,
    loadingProgress: Float
) {
    // Search visibility is local to the bar and is not kept in the view model, so it resets
    // whenever the bar leaves composition.
    var showSearch by remember { mutableStateOf(false) }

    Column {
        TopAppBar(
            title = {
                if (showSearch) {
                    // The field is controlled: its text is the caller's searchQuery, and each
                    // keystroke goes back through onSearchQueryChange. The keyboard's search
                    // action submits the query and then closes the field.
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = onSearchQueryChange,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Поиск приложений...") },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                onSearch()
                                showSearch = false
                            }
                        ),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = MaterialTheme.colorScheme.onPrimary,
                            unfocusedTextColor = MaterialTheme.colorScheme.onPrimary,
                            focusedBorderColor = MaterialTheme.colorScheme.onPrimary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.5f)
                        )
                    )
                } else {
                    Text("APKCombo")
                }
            },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Назад"
                    )
                }
            },
            actions = {
                if (showSearch) {
                    // Closing only hides the field. The query text stays in the view model and
                    // reappears when search is reopened.
                    IconButton(onClick = { showSearch = false }) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Закрыть"
                        )
                    }
                } else {
                    IconButton(onClick = { showSearch = true }) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Поиск"
                        )
                    }
                }
                IconButton(onClick = onHome) {
                    // Home and refresh stay visible whether or not the search field is open.
                    Icon(
                        imageVector = Icons.Default.Home,
                        contentDescription = "Главная"
                    )
                }
                IconButton(onClick = onRefresh) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "Обновить"
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primary,
                navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                titleContentColor = MaterialTheme.colorScheme.onPrimary,
                actionIconContentColor = MaterialTheme.colorScheme.onPrimary
            )
        )

        // Loading indicator bar
        AnimatedVisibility(
            visible = isLoading && loadingProgress < 1f,
            enter = slideInVertically() + fadeIn(),
            exit = slideOutVertically() + fadeOut()
        ) {
            // Shown only while loading and below full progress, so it slides away once progress
            // reaches 1 or loading stops.
            LinearProgressIndicator(
                progress = { loadingProgress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = MaterialTheme.colorScheme.secondary
            )
        }
    }
}
