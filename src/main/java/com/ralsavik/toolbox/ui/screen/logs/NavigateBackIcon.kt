/*
 * Renders a back-arrow icon button that calls the supplied onNavigateBack callback when tapped.
 * The auto-mirrored arrow flips direction in right-to-left layouts.
 */
package com.ralsavik.toolbox.ui.screen.logs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Иконка навигации назад в TopAppBar
 */
internal class NavigateBackIcon(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    fun Content() {
        // The click is passed straight to the callback, so the caller owns any back-stack
        // handling; the content description gives screen readers a label.
        IconButton(
            onClick = onNavigateBack,
            content = {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Назад"
                )
            }
        )
    }
}
