package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that shows StepsCard, passing the pick-file callback through unchanged.
 */
private class StepsItem(private val state: InstallerUiState, private val onPickFile: () -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() { StepsCard(state, onPickFile) }
}
