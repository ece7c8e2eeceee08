/*
 * Drives a browser screen that keeps one tab per catalog source, each remembering its own last URL
 * in tabUrls. Search, home and page-change calls all rewrite only the current source's entry
 * through updateCurrentTabUrl. Switching source clears the query but keeps every tab's URL, so
 * returning to a source shows its last page. Download requests are passed to ApkDownloadManager in
 * viewModelScope, then logged and announced once through events.
 */
package com.ralsavik.toolbox.ui.screen.web

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.data.download.ApkDownloadManager
import com.ralsavik.toolbox.data.repository.OperationLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class WebSourcesViewModel @Inject constructor(
    private val downloadManager: ApkDownloadManager,
    private val operationLogger: OperationLogger,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Every enum entry starts at its home URL, so currentUrl is never empty before any navigation.
     */
    private val _uiState = MutableStateFlow(
        WebSourcesUiState(
            tabUrls = WebCatalogSource.values().associateWith(::buildHomeUrl)
        )
    )
    val uiState: StateFlow<WebSourcesUiState> = _uiState.asStateFlow()

    /**
     * One buffered slot lets emit return without suspending while a collector is still busy; with
     * no collector the message is lost, since nothing is replayed.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    fun updateQuery(query: String) {
        _uiState.update { it.copy(query = query) }
    }

    /**
     * Only the query is reset; tab URLs stay, so each source keeps its page.
     */
    fun changeSource(source: WebCatalogSource) {
        _uiState.update {
            it.copy(
                source = source,
                query = ""
            )
        }
    }

    /**
     * The state is read once, so the source and query belong to the same snapshot; a query that is
     * blank after trimming does nothing and is not logged.
     */
    fun search() {
        val state = _uiState.value
        val query = state.query.trim()
        if (query.isBlank()) {
            return
        }
        updateCurrentTabUrl(buildSearchUrl(state.source, query))
        operationLogger.logCatalogSearch(state.source.displayName, query)
    }

    fun goHome() {
        updateCurrentTabUrl(buildHomeUrl(_uiState.value.source))
    }

    /**
     * Blank URLs are ignored so the tab keeps its last real page.
     */
    fun onPageChanged(url: String) {
        if (url.isBlank()) {
            return
        }
        updateCurrentTabUrl(url)
    }

    /**
     * Enqueue finishes before logging and the event. The file name comes from the header:
     * 'attachment; filename="app.apk"' gives app.apk, and with no header ".../files/" gives
     * "download".
     */
    fun onDownloadRequested(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?
    ) {
        viewModelScope.launch {
            downloadManager.enqueue(url, userAgent, contentDisposition, mimeType)
            // File name from Content-Disposition, otherwise the last URL path segment
            val fileName = contentDisposition
                ?.substringAfter("filename=", "")
                ?.trim('"')
                ?.ifEmpty { null }
                ?: url.substringAfterLast('/').ifEmpty { "download" }
            operationLogger.logDownload(
                title = fileName,
                sourceUrl = url,
                success = true,
                message = "Загрузка начата (${_uiState.value.source.displayName})"
            )
            _events.emit(context.getString(R.string.web_sources_download_started))
        }
    }

    /**
     * The + operator builds a new map, so the StateFlow sees a changed value.
     */
    private fun updateCurrentTabUrl(url: String) {
        _uiState.update {
            it.copy(
                tabUrls = it.tabUrls + (it.source to url)
            )
        }
    }

    /**
     * Both when blocks list every enum entry, so a new source will not compile until it has a
     * branch in each.
     */
    private fun buildHomeUrl(source: WebCatalogSource): String = when (source) {
        WebCatalogSource.APKCOMBO -> "https://apkcombo.com/ru/"
        WebCatalogSource.APKPURE -> "https://apkpure.com/ru/"
        WebCatalogSource.FORUM_4PDA -> "https://4pda.to/forum/index.php?showforum=212"
    }

    private fun buildSearchUrl(source: WebCatalogSource, query: String): String {
        // Form encoding: "vlc player" becomes "vlc+player".
        val encoded = URLEncoder.encode(query, StandardCharsets.UTF_8.toString())
        return when (source) {
            WebCatalogSource.APKCOMBO -> "https://apkcombo.com/ru/search/$encoded"
            WebCatalogSource.APKPURE -> "https://apkpure.com/ru/search?q=$encoded"
            WebCatalogSource.FORUM_4PDA -> "https://4pda.to/forum/index.php?act=search&forums=212&source=all&query=$encoded"
        }
    }
}
