/*
 * Builds a lazy-list item lambda that shows DirectInstallCard from the dashboard state.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The state fields are read when the lambda runs, not when it is built, and are passed
 * positionally, so their order must match DirectInstallCard.
 */
internal fun DashboardDirectInstallItem(
    state: DashboardUiState,
    onDirectUrlChange: (String) -> Unit,
    onInstallFromUrl: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    DirectInstallCard(
        state.directInstallUrl,
        state.isDirectInstallInProgress,
        state.directInstallMessage,
        onDirectUrlChange,
        onInstallFromUrl,
    )
}
