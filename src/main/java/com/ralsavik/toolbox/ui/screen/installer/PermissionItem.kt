package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * List item that shows PermissionRequiredCard, passing the request callback through unchanged.
 */
private class PermissionItem(private val onRequestPermission: () -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() { PermissionRequiredCard(onRequestPermission) }
}
