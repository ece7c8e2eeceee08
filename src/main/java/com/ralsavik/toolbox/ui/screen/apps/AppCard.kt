/*
 * Renders one installed app as a card whose container switches to secondaryContainer while it is
 * selected. The card tap and the trailing switch both go through helpers built from onSelect. The
 * overflow menu's open flag is remembered locally and shared by the open, dismiss and menu content
 * helpers. The icon is loaded from PackageManager once per package name, with the generic Android
 * icon as fallback. The manifest and components buttons default to NoOpClick.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.InstalledApp

/**
 * Карточка приложения: иконка, название, пакет, версия, размер и дата установки. Нажатие и
 * переключатель выбирают приложение; меню — экспорт, отправка, трекеры и удаление.
 */
@Composable
internal fun AppCard(
    app: InstalledApp,
    selected: Boolean,
    onSelect: () -> Unit,
    onExport: () -> Unit,
    onShare: () -> Unit,
    onScanTrackers: () -> Unit,
    onUninstall: () -> Unit,
    context: Context,
    onOpenManifest: () -> Unit = NoOpClick,
    onOpenComponents: () -> Unit = NoOpClick,
) {
    // Local to this card and handed to the open, dismiss and menu content helpers, so all of them
    // work on the same flag.
    val showMenu = remember { mutableStateOf(false) }
    // Keyed on the package name, so a card reused for a different app loads that app's icon again.
    // runCatching turns a missing package or a failed conversion into null, which selects the
    // fallback icon below. The bitmap is rasterised at 96 by 96 pixels.
    val icon = remember(app.packageName) {
        runCatching { context.packageManager.getApplicationIcon(app.packageName).toBitmap(96, 96).asImageBitmap() }.getOrNull()
    }
    Card(
        onClick = AppCardClickLambda(onSelect),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        colors = if (selected) {
            CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        } else {
            CardDefaults.cardColors()
        },
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
            } else {
                Icon(Icons.Filled.Android, contentDescription = null, modifier = Modifier.size(40.dp))
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(app.label, style = MaterialTheme.typography.titleMedium)
                Text(app.packageName, style = MaterialTheme.typography.bodySmall)
                // Version, size and install date are joined with a middle dot. Formatter gives the
                // system's short size form and DateFormat the device's date order, both taken from
                // the passed context.
                Text(
                    listOf(
                        stringResource(R.string.apps_version_template, app.versionName),
                        Formatter.formatShortFileSize(context, app.sizeBytes),
                        DateFormat.getDateFormat(context).format(app.installTime),
                    ).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Chooses the system or user tag string by isSystem, drawn small in the primary
                // colour.
                Text(
                    stringResource(if (app.isSystem) R.string.apps_tag_system else R.string.apps_tag_user),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                // These buttons sit inside the text column, so they stay aligned under the app's
                // details.
                Row {
                    TextButton(onClick = onOpenManifest) { Text(stringResource(R.string.apps_manifest_action)) }
                    TextButton(onClick = onOpenComponents) { Text(stringResource(R.string.apps_components_action)) }
                }
            }
            // The checked state mirrors selected. Its change goes through a helper built from the
            // same onSelect as the card tap.
            Switch(checked = selected, onCheckedChange = AppCardSwitchLambda(onSelect))
            Box {
                IconButton(onClick = AppCardOpenMenuLambda(showMenu)) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "Ещё")
                }
                // expanded reads the shared flag, so the menu shows or hides on recomposition once
                // any helper changes it.
                DropdownMenu(expanded = showMenu.value, onDismissRequest = AppCardCloseMenuLambda(showMenu)) {
                    AppCardMenuContent(app, onExport, onShare, onScanTrackers, onUninstall, showMenu)
                }
            }
        }
    }
}
