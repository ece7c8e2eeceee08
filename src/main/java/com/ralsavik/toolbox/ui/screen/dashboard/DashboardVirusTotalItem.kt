/*
 * Builds a lazy-list item lambda showing VirusTotalShortcutCard, wired to the given
 * open-VirusTotal callback.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun DashboardVirusTotalItem(
    onOpenVirusTotal: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    VirusTotalShortcutCard(onOpenVirusTotal)
}
