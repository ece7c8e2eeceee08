/*
 * Lazy-list item that shows the storage card for the current storage information.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.AnalyticsScreenStorageItem(
    storageInfo: State<StorageInfo>,
) {
    // Reading storageInfo.value here makes this item recompose when that state changes.
    StorageCard(storageInfo.value)
}
