package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Only state.signatureInfo reaches the card; no other state is read.
 */
private class SecurityItem(private val state: InstallerUiState) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() { SecurityInfoCard(state.signatureInfo) }
}
