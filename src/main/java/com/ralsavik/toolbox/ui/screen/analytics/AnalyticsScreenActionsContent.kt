/*
 * Places one refresh icon button in a top-bar row; tapping it makes AnalyticsScreenRefreshClick
 * call refresh on the given view model.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AnalyticsScreenActionsContent(
    viewModel: AnalyticsViewModel,
) {
    // A fresh click object is built on every call of this composable.
    IconButton(onClick = AnalyticsScreenRefreshClick(viewModel), content = { Icon(Icons.Default.Refresh, contentDescription = "Обновить") })
}
