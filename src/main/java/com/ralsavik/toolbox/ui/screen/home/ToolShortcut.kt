package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class representing a tool shortcut.
 */
internal data class ToolShortcut(
    val title: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val badge: String? = null
)
