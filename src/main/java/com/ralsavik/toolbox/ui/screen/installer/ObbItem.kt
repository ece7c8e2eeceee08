package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that shows ObbInfoCard, passing the OBB-access callback through unchanged.
 */
private class ObbItem(private val state: InstallerUiState, private val onRequestObbAccess: () -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() { ObbInfoCard(state, onRequestObbAccess) }
}
