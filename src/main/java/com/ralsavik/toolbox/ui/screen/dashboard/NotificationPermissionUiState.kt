/*
 * Holds the permission card's visibility plus its request and dismiss callbacks.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal data class NotificationPermissionUiState(
    val shouldShowCard: Boolean,
    val requestPermission: () -> Unit,
    val dismiss: () -> Unit,
)
