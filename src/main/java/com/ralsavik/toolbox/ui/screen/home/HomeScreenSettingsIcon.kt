package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The icon for the Settings top bar action.
 */
@Composable
internal fun HomeScreenSettingsIcon() {
    // The description is hardcoded rather than a string resource, so it never changes with locale.
    Icon(
        imageVector = Icons.Outlined.Settings,
        contentDescription = "Настройки"
    )
}
