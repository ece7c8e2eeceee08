/*
 * Supplies the top bar's action icons. Each icon only sets a caller-owned dialog flag to true, and
 * the caller reads that flag to open the info or history dialog. The history icon appears only
 * while the history list has entries.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralsavik.toolbox.data.dns.DnsTestHistoryEntity

/**
 * Action buttons for top bar
 */
@Composable
internal fun RowScope.DnsTestTopBarActions(
    showInfoDialog: MutableState<Boolean>,
    history: State<List<DnsTestHistoryEntity>>,
    showHistoryDialog: MutableState<Boolean>
) {
    // This code never sets the flag back to false, so closing the dialog has to happen elsewhere.
    IconButton(onClick = { showInfoDialog.value = true }) {
        Icon(Icons.Default.Info, contentDescription = null)
    }
    // The history button is only shown once there is something to show
    if (history.value.isNotEmpty()) {
        // Reading history.value in the condition makes this button appear or disappear on
        // recomposition as the list changes.
        IconButton(onClick = { showHistoryDialog.value = true }) {
            Icon(Icons.Default.List, contentDescription = null)
        }
    }
}
