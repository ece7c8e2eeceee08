/*
 * Supplies an outlined gear icon as one shared composable lambda, whose content description gives
 * screen readers the label “Settings”.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val SettingsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Settings, contentDescription = "Настройки")
}
