/*
 * Fills a LazyListScope with one row per filtered app, keyed by package name and with a null
 * content type. AppCardItemContent draws each row.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State

internal class AppsLazyListContent(
    private val state: State<AppsUiState>,
    private val onOpenTrackers: (String) -> Unit,
    private val context: Context,
    private val viewModel: AppsViewModel,
    private val onOpenManifest: (String) -> Unit,
    private val onOpenComponents: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override operator fun invoke(scope: LazyListScope) {
        // Reads filteredApps once so that the count, key, content type and row content all index
        // the same list.
        val items = state.value.filteredApps
        scope.items(
            count = items.size,
            key = ItemKeySelector(PackageNameSelector, items),
            contentType = ItemContentTypeSelector(NullContentType, items),
            itemContent = AppCardItemContent(items, onOpenTrackers, context, state, viewModel, onOpenManifest, onOpenComponents),
        )
    }
}
