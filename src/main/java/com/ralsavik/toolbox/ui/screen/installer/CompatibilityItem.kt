/*
 * Wraps CompatibilityCard as lazy-list item content, handing it the full installer state.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun CompatibilityItem(state: InstallerUiState): @Composable LazyItemScope.() -> Unit = {
    CompatibilityCard(state)
}
