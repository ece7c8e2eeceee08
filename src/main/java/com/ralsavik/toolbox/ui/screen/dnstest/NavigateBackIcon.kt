/*
 * Back-arrow icon button that passes each click straight to the caller's lambda.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Navigation icon for back button
 */
@Composable
internal fun NavigateBackIcon(
    onNavigateBack: () -> Unit
) {
    // Nothing is navigated here, because the caller decides what going back means.
    IconButton(onClick = onNavigateBack) {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
}
