/*
 * Builds a lazy-list item lambda showing SmartActions with storage-scan, web-sources and
 * VirusTotal callbacks.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The three callbacks share one type and are passed positionally, so their order matters.
 */
internal fun DashboardSmartActionsItem(
    onScanStorage: () -> Unit,
    onOpenWebSources: () -> Unit,
    onOpenVirusTotal: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    SmartActions(
        onScanStorage,
        onOpenWebSources,
        onOpenVirusTotal,
    )
}
