/*
 * Builds a lazy-list item lambda showing NotificationPermissionCard, taking its request and
 * dismiss actions from the permission state.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Both callbacks are read from the state only when the lambda runs.
 */
internal fun DashboardNotificationPermissionItem(
    notificationPermission: NotificationPermissionUiState,
): @Composable LazyItemScope.() -> Unit = {
    NotificationPermissionCard(
        notificationPermission.requestPermission,
        notificationPermission.dismiss,
    )
}
