/*
 * Renders the top bar's navigation icon and passes the caller's back callback straight to the
 * button.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Top-bar back arrow. */
@Composable
internal fun AnalyticsScreenNavIconContent(
    onNavigateBack: () -> Unit,
) {
    // The auto-mirrored icon flips the arrow in right-to-left layouts.
    IconButton(onClick = onNavigateBack, content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") })
}
