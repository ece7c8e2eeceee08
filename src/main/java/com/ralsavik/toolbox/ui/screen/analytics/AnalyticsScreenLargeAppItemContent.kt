package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * LazyColumn item render. Receives the backing list and the position;
 * reads the item and builds the settings callback internally.
 */
@Composable
internal fun LazyItemScope.AnalyticsScreenLargeAppItemContent(
    items: List<AppSizeInfo>,
    context: Context,
    index: Int,
) {
    // index must be within items, or the lookup throws IndexOutOfBoundsException.
    val app = items[index]
    // The settings callback is rebuilt on each render from the given context.
    LargeAppItem(app, AnalyticsScreenOpenSettings(context))
}
