/*
 * Wraps a compatibility report in a lazy-list item lambda that renders CompatibilityCard for it.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun DashboardCompatibilityItem(
    report: CompatibilityReport,
): @Composable LazyItemScope.() -> Unit = {
    CompatibilityCard(report)
}
