/*
 * Builds the composable body for one row of the apps list. It takes the app at the given index and
 * checks whether its package name is in the selected set. It wraps view-model calls bound to that
 * app in action objects and passes everything to AppCard. The manifest and components callbacks
 * get the package name through plain lambdas.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.ralsavik.toolbox.domain.model.InstalledApp

/**
 * The index comes from LazyListScope.items, so it must lie within items. Reading state.value
 * inside the lambda lets the row follow selection changes.
 */
internal fun AppCardItemContent(
    items: List<InstalledApp>,
    onOpenTrackers: (String) -> Unit,
    context: Context,
    state: State<AppsUiState>,
    viewModel: AppsViewModel,
    onOpenManifest: (String) -> Unit,
    onOpenComponents: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val app = items[index]
    val selected = state.value.selectedPackages.contains(app.packageName)
    val toggleSelection = ToggleSelectionAction(viewModel, app)
    val exportApp = ExportAppAction(viewModel, app)
    val shareApp = ShareAppAction(viewModel, app)
    // Recreated only when the callback or the app changes
    val openTrackers = remember(onOpenTrackers, app) {
        OpenTrackersAction(onOpenTrackers, app)
    }
    val uninstallApp = UninstallAppAction(viewModel, app)
    AppCard(
        app,
        selected,
        toggleSelection,
        exportApp,
        shareApp,
        openTrackers,
        uninstallApp,
        context,
        onOpenManifest = { onOpenManifest(app.packageName) },
        onOpenComponents = { onOpenComponents(app.packageName) },
    )
}
