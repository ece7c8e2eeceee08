/*
 * Builds a navigation icon slot: an IconButton with the shared back icon that calls onNavigateBack
 * when tapped.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal fun NavigationIconContent(
    onNavigateBack: () -> Unit,
): @Composable () -> Unit = { IconButton(onClick = onNavigateBack, content = SecurityCenterComposables.navigateBackIcon) }
