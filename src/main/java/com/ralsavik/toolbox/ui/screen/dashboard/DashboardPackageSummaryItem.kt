/*
 * Wraps a package summary in a lazy-list item lambda that renders PackageSummaryCard for it.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun DashboardPackageSummaryItem(
    summary: PackageSummary,
): @Composable LazyItemScope.() -> Unit = {
    PackageSummaryCard(summary)
}
