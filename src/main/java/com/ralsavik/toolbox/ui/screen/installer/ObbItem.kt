/*
 * Wraps ObbInfoCard as lazy-list item content, forwarding the state and the OBB access request
 * callback.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ObbItem(state: InstallerUiState, onRequestObbAccess: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    ObbInfoCard(state, onRequestObbAccess)
}
