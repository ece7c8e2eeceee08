/*
 * Lists installed apps with search, a filter row and a sort menu, and lets several be selected for
 * export or bulk removal. Everything drawn comes from one AppsViewModel state flow, read once per
 * composition as ui. User actions go back through small helpers built around the view model. Two
 * event flows are collected in LaunchedEffects: snackbar messages and OBB access requests.
 * Collecting the second can start the system folder picker, whose result returns to
 * onObbAccessGranted. ExportDialog is drawn while an export is pending.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.lazy.LazyColumn
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.ExportFormat

/**
 * Вкладка «Приложения»: поиск, фильтр, сортировка, выбор нескольких, экспорт и удаление.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppsScreen(
    onAppManifestClick: (String) -> Unit = NoOpManifestClick,
    onAppComponentsClick: (String) -> Unit = NoOpComponentsClick,
    onAppTrackersClick: (String) -> Unit = NoOpTrackersClick,
    viewModel: AppsViewModel = hiltViewModel(),
) {
    // The State itself goes to the sort menu and list content helpers. This composable reads
    // state.value only once, as ui.
    val state = viewModel.state.collectAsState()
    val context = LocalContext.current
    // Remembered, so queued and shown snackbars outlive recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    // Tied to this composition. It is handed to the OBB request collector together with the
    // launcher.
    val scope = rememberCoroutineScope()
    // Opens the system document-tree picker. The resulting Uri, null if the user backs out, goes
    // straight to the view model.
    val obbLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        viewModel.onObbAccessGranted(uri)
    }
    // Keyed on the view model, so collection starts once, restarts only for a different view
    // model, and is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) { viewModel.snackbar.collect(AppsScreenSnackbarCollector(snackbarHostState)) }
    LaunchedEffect(viewModel) { viewModel.obbAccessRequests.collect(AppsScreenObbAccessCollector(scope, obbLauncher)) }

    // A single snapshot, so the top bar, list and dialogs below all draw from one state value.
    val ui = state.value
    Scaffold(
        topBar = {
            if (ui.selectedPackages.isNotEmpty()) {
                // Selection mode. While any package is selected, this bar replaces the normal one
                // and shows the count, a clear button, export and bulk uninstall. The sort menu is
                // hidden until the selection is empty again.
                TopAppBar(
                    title = { Text(stringResource(R.string.apps_selection_title, ui.selectedPackages.size)) },
                    navigationIcon = {
                        IconButton(onClick = AppsScreenClearSelectionLambda(viewModel)) {
                            Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.apps_action_clear_selection))
                        }
                    },
                    actions = {
                        IconButton(onClick = AppsScreenOpenExportSelectedLambda(viewModel)) {
                            Icon(Icons.Filled.FileDownload, contentDescription = stringResource(R.string.apps_export_action))
                        }
                        IconButton(onClick = AppsScreenOpenBulkDialogLambda(viewModel)) {
                            Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.apps_actions_uninstall))
                        }
                    },
                )
            } else {
                // Normal mode. The sort actions come from a helper that gets the view model and
                // the State.
                TopAppBar(
                    title = { Text(stringResource(R.string.apps_title)) },
                    actions = SortMenuTopBarContent(viewModel, state),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // One setter serves both typing and the clear button; ClearQueryAction is built from
            // this setter, not from the view model.
            val setQuery = SetQueryAction(viewModel)
            OutlinedTextField(
                value = ui.query,
                onValueChange = setQuery,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.apps_topbar_subtitle)) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (ui.query.isNotEmpty()) {
                        // Appears only while the query has text.
                        IconButton(onClick = ClearQueryAction(setQuery)) {
                            Icon(Icons.Filled.Clear, contentDescription = stringResource(R.string.apps_action_clear_search))
                        }
                    }
                },
            )
            val setFilter = SetFilterAction(viewModel)
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per AppFilter entry, in declaration order. The when covers every entry,
                // so a new filter value will not compile until it is given a label.
                AppFilter.entries.forEach { filter ->
                    FilterChip(
                        selected = ui.filter == filter,
                        onClick = { setFilter(filter) },
                        label = {
                            Text(
                                stringResource(
                                    when (filter) {
                                        AppFilter.ALL -> R.string.apps_filter_all
                                        AppFilter.USER -> R.string.apps_filter_user
                                        AppFilter.SYSTEM -> R.string.apps_filter_system
                                    }
                                )
                            )
                        },
                    )
                }
            }
            // Only filteredApps is checked, so this empty state covers both an empty device list
            // and a query or filter that matches nothing.
            if (ui.filteredApps.isEmpty()) {
                Column(
                    Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(stringResource(R.string.apps_empty_title), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(R.string.apps_empty_message), style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // The list content helper gets the State, the callbacks, the context and the view
                // model, and builds the rows itself.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = AppsLazyListContent(state, onAppTrackersClick, context, viewModel, onAppManifestClick, onAppComponentsClick),
                )
            }
        }
    }

    // Drawn outside the Scaffold whenever pendingExport is non-null; when it becomes null, the
    // dialog disappears.
    ui.pendingExport?.let { ExportDialog(it, ui.batchProgress, ui.obbAccessGranted, viewModel) }

    // Driven only by the view model's flag, so the dialog survives recomposition until a close or
    // uninstall action clears it.
    if (ui.bulkDialogShown) {
        // Dismissing outside the dialog and the Cancel button both use CloseBulkDialogAction; only
        // the confirm button uninstalls the selection.
        AlertDialog(
            onDismissRequest = CloseBulkDialogAction(viewModel),
            title = { Text(stringResource(R.string.apps_bulk_uninstall)) },
            text = { Text(stringResource(R.string.apps_bulk_message)) },
            confirmButton = {
                TextButton(onClick = UninstallSelectedAction(viewModel)) { Text(stringResource(R.string.apps_remove_action)) }
            },
            dismissButton = {
                TextButton(onClick = CloseBulkDialogAction(viewModel)) { Text("Отмена") }
            },
        )
    }
}

/** Формат, пароль и OBB для экспорта; во время пакетного экспорта — прогресс и отмена. */
@Composable
private fun ExportDialog(
    pending: PendingExportState,
    batchProgress: BatchExportProgress?,
    obbAccessGranted: Boolean,
    viewModel: AppsViewModel,
) {
    // The options are read from the pending export, so every control below shows the view model's
    // current values.
    val options = pending.options
    // Every control edits the options through this one updater, which takes a copy function. The
    // OBB checkbox shows the form: it passes copy(includeObb = include).
    val onUpdate = UpdateExportOptionsAction(viewModel)
    AlertDialog(
        onDismissRequest = DismissExportAction(viewModel),
        title = { Text(stringResource(R.string.export_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Shown only while a batch export runs; a null batchProgress means a single export
                // or none started.
                if (batchProgress != null) {
                    LinearProgressIndicator(progress = BatchProgressFraction(batchProgress), modifier = Modifier.fillMaxWidth())
                    // Reads, for example, "3 / 8: " followed by the package being exported. A null
                    // currentPackage prints as an empty string.
                    Text("${batchProgress.completed} / ${batchProgress.total}: ${batchProgress.currentPackage.orEmpty()}")
                }
                Text(stringResource(R.string.export_dialog_format_title), style = MaterialTheme.typography.titleSmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The two radio buttons are exclusive because each compares against the one
                    // options.format value.
                    RadioButton(selected = options.format == ExportFormat.APK, onClick = SelectApkFormat(onUpdate))
                    Text(stringResource(R.string.export_format_apk))
                    RadioButton(selected = options.format == ExportFormat.XAPK, onClick = SelectXapkFormat(onUpdate))
                    Text(stringResource(R.string.export_format_xapk))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Turning encryption on shows the password field below; turning it off hides
                    // the field.
                    Checkbox(checked = options.encryptWithPassword, onCheckedChange = EncryptWithPasswordChangeHandler(onUpdate))
                    Text(stringResource(R.string.export_dialog_method_aes))
                }
                // The password is masked and uses the password keyboard.
                if (options.encryptWithPassword) {
                    OutlinedTextField(
                        value = options.password,
                        onValueChange = PasswordChangeHandler(onUpdate),
                        label = { Text(stringResource(R.string.export_dialog_passphrase)) },
                        supportingText = { Text(stringResource(R.string.export_dialog_passphrase_hint)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        singleLine = true,
                    )
                }
                // OBB options exist only for the XAPK format; switching to APK hides them.
                if (options.format == ExportFormat.XAPK) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = options.includeObb, onCheckedChange = { include -> onUpdate { it.copy(includeObb = include) } })
                        Text(stringResource(R.string.installer_obb_title))
                    }
                    // The permission note and its grant button appear only while OBB is wanted and
                    // access has not been granted yet. The button asks the view model for access.
                    if (options.includeObb && !obbAccessGranted) {
                        Text(stringResource(R.string.installer_obb_copy_need_permission), style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = RequestObbAccessAction(viewModel)) { Text(stringResource(R.string.installer_obb_grant)) }
                    }
                }
                // A non-null error from the pending export is shown in the error colour below the
                // options.
                pending.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = ConfirmExportAction(viewModel), enabled = !pending.isProcessing) {
                // The confirm button is disabled while pending.isProcessing. Its label comes from
                // a helper given both the pending export and the batch progress.
                with(ExportButtonContent(pending, batchProgress)) { invoke() }
            }
        },
        dismissButton = {
            TextButton(onClick = if (batchProgress != null) CancelBatchExportAction(viewModel) else DismissExportAction(viewModel)) {
                // The button always reads Cancel, but its action depends on batch state: it
                // cancels the batch export while batchProgress is non-null, and otherwise
                // dismisses the dialog.
                Text("Отмена")
            }
        },
    )
}
