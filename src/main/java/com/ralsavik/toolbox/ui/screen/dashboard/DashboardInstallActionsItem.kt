/*
 * Builds a lazy-list item lambda showing InstallActionsCard with the pick-file and web-sources
 * callbacks.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Both callbacks share one type and are positional, so swapping them would still compile.
 */
internal fun DashboardInstallActionsItem(
    onPickFile: () -> Unit,
    onOpenWebSources: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    InstallActionsCard(
        onPickFile,
        onOpenWebSources,
    )
}
