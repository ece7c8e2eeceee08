package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that shows BundleSummaryCard for the whole state.
 */
private class BundleSummaryItem(private val state: InstallerUiState) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() { BundleSummaryCard(state) }
}
