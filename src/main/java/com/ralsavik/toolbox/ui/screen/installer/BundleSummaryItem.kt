/*
 * Wraps BundleSummaryCard as lazy-list item content, passing the whole installer state through
 * unchanged.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun BundleSummaryItem(state: InstallerUiState): @Composable LazyItemScope.() -> Unit = {
    BundleSummaryCard(state)
}
