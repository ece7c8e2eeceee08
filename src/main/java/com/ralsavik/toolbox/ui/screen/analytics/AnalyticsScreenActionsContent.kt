package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.AnalyticsScreenActionsContent(
    viewModel: AnalyticsViewModel,
) {
    // A new click object bound to this viewModel is built on each call.
    IconButton(onClick = AnalyticsScreenRefreshClick(viewModel), content = `ComposableSingletons$AnalyticsScreenKt`.`lambda-3`)
}
