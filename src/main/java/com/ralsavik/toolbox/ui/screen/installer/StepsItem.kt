/*
 * Wraps StepsCard as lazy-list item content, forwarding the state and the file-picking callback.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun StepsItem(state: InstallerUiState, onPickFile: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    StepsCard(state, onPickFile)
}
