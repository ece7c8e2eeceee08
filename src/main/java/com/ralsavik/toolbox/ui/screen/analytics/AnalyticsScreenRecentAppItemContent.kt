/*
 * Renders one recent-install row from a list and a position, with a callback that opens that app's
 * settings.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AnalyticsScreenRecentAppItemContent(
    items: List<AppInstallInfo>,
    context: Context,
    index: Int,
) {
    // index must lie within items, or the lookup throws.
    val app = items[index]
    RecentAppItem(app, AnalyticsScreenOpenSettingsRecent(context))
}
