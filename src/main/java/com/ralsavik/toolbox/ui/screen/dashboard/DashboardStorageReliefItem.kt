/*
 * Builds a lazy-list item lambda showing StorageReliefCard for one storage relief suggestion, plus
 * an open-apps callback.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralsavik.toolbox.domain.model.StorageReliefSuggestion

/**
 * The suggestion and the callback reach the card unchanged and in this order.
 */
internal fun DashboardStorageReliefItem(
    suggestion: StorageReliefSuggestion,
    onOpenApps: () -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    StorageReliefCard(
        suggestion,
        onOpenApps,
    )
}
