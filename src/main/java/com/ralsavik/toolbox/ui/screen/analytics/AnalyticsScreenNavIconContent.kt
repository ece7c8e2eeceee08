package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Top-bar back arrow. */
@Composable
private fun AnalyticsScreenNavIconContent(
    onNavigateBack: () -> Unit,
) {
    // A tap calls onNavigateBack directly, and nothing else runs on click.
    IconButton(onClick = onNavigateBack, content = `ComposableSingletons$AnalyticsScreenKt`.`lambda-2`)
}
