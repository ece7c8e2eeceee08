/*
 * Shows PrivateDnsWarning with the DoT server name from the UI state, and its action opens the
 * system wireless settings screen.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Private DNS Warning Item
 */
@Composable
internal fun LazyItemScope.PrivateDnsWarningItem(
    uiState: State<DnsTestUiState>,
    context: Context
) {
    // Reading uiState.value here recomposes the item when the name changes.
    PrivateDnsWarning(
        uiState.value.dotServerName
    ) {
        context.startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
    }
}
