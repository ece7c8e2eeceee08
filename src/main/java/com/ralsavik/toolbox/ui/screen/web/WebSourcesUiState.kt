/*
 * Holds the selected catalog, the last URL for each catalog, and the search text.
 */
package com.ralsavik.toolbox.ui.screen.web

data class WebSourcesUiState(
    val source: WebCatalogSource = WebCatalogSource.APKCOMBO,
    val tabUrls: Map<WebCatalogSource, String> = emptyMap(),
    val query: String = ""
) {
    val currentUrl: String
        get() = tabUrls[source].orEmpty()
}
