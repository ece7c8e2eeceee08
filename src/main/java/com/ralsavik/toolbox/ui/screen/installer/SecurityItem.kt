/*
 * Wraps SecurityInfoCard as lazy-list item content, passing it only the signature info from the
 * state.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun SecurityItem(state: InstallerUiState): @Composable LazyItemScope.() -> Unit = {
    SecurityInfoCard(state.signatureInfo)
}
