/*
 * Lazy-list item that shows the overview card for the current statistics.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.AnalyticsScreenOverviewItem(
    stats: State<AppStatistics>,
) {
    // Reading stats.value here makes this item recompose when the statistics change.
    OverviewCard(stats.value)
}
