/*
 * Builds the dropdown items of an app card's menu inside a column scope, with one item per action.
 * Each item's click handler is a function object held by remember and keyed on that item's
 * callback, so a recomposition that passes the same callback reuses the same handler instance.
 * Every handler writes to the caller's shared menu visibility state to close the menu after its
 * action runs.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.InstalledApp

// Each menu action runs its callback and then closes the menu; uninstall is hidden for system apps.
@Composable
internal fun ColumnScope.AppCardMenuContent(
    app: InstalledApp,
    onExport: () -> Unit,
    onShare: () -> Unit,
    onScanTrackers: () -> Unit,
    onUninstall: () -> Unit,
    showMenu: MutableState<Boolean>,
) {
// The remember key is onExport alone, so the handler is rebuilt only when that callback changes,
// and showMenu is captured when the handler is created. The icon's contentDescription is null, so
// the item's text is its only label for accessibility services.
DropdownMenuItem(
            text = { Text(stringResource(R.string.action_export_apk)) },
            onClick = remember(onExport) { AppCardExportLambda(onExport, showMenu) },
            leadingIcon = {
                Icon(
                    Icons.Filled.FileDownload,
                    contentDescription = null,
                )
            },
        )
        // Share follows the same pattern, remembered on onShare only.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.action_share)) },
            onClick = remember(onShare) { AppCardShareLambda(onShare, showMenu) },
            leadingIcon = {
                Icon(
                    Icons.Filled.Share,
                    contentDescription = null,
                )
            },
        )
        // The tracker scan item uses its own string resource and is keyed on onScanTrackers.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.apps_scan_trackers_menu)) },
            onClick = remember(onScanTrackers) { AppCardScanTrackersLambda(onScanTrackers, showMenu) },
            leadingIcon = {
                Icon(
                    Icons.Filled.Shield,
                    contentDescription = null,
                )
            },
        )
        // The menu shows three items when app.isSystem is true and four otherwise, with uninstall
        // always last.
        if (!app.isSystem) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.action_uninstall)) },
                onClick = remember(onUninstall) { AppCardUninstallLambda(onUninstall, showMenu) },
                leadingIcon = {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = null,
                    )
                },
            )
        }
}
