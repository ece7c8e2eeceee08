/*
 * Wraps PermissionRequiredCard as lazy-list item content; it takes no state, only the permission
 * request callback.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun PermissionItem(onRequestPermission: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    PermissionRequiredCard(onRequestPermission)
}
