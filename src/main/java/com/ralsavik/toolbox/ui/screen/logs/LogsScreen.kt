/*
 * Shows the operation journal from LogsViewModel and lets the user filter, export, clear or delete
 * its entries. The screen collects two flows, the selected filter and the already filtered list,
 * and the top bar turns taps into view-model calls: setFilter, exportLogs and clearAllLogs. The
 * filter menu's open or closed flag is local UI state that the screen shares between the filter
 * button, the menu and the filter handler. Each entry is drawn as a LogItem card that expands on
 * tap and reports its own deletion by id through viewModel.deleteLog.
 */
package com.ralsavik.toolbox.ui.screen.logs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.ui.theme.RalsavikColors

/**
 * Экран журнала операций: список записей (новые сверху), фильтр, удаление, очистка и экспорт.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LogsScreen(
    onBack: () -> Unit = NoOpAction,
    viewModel: LogsViewModel = hiltViewModel()
) {
    // The context is read once here and passed to every LogItem, which needs it to start the
    // system app-details screen.
    val context = LocalContext.current
    // These are State objects rather than delegated values, so each reader below calls .value.
    // collectAsState keeps collecting for as long as the screen stays in composition.
    val selectedFilter = viewModel.selectedFilter.collectAsState()
    val logs = viewModel.filteredLogs.collectAsState()
    // Plain remember, not rememberSaveable, so the menu comes back closed after the activity is
    // recreated.
    val showFilterMenu = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.logs_title)) },
                navigationIcon = { NavigateBackIcon(onBack).Content() },
                actions = {
                    Box {
                        // The click action receives the MutableState holder itself, so it can
                        // change the same flag that DropdownMenu reads.
                        IconButton(onClick = ShowFilterMenuAction(showFilterMenu)) {
                            // The badge content receives both State holders rather than their
                            // current values.
                            BadgedBox(badge = { with(FilterBadgeContent(selectedFilter, logs)) { Content() } }) {
                                Icon(Icons.Default.FilterList, contentDescription = "Фильтр")
                            }
                        }
                        // Wrapping the button and the menu in one Box anchors the menu to the
                        // filter button. Dismissing the menu only clears the flag and leaves the
                        // current filter as it was.
                        DropdownMenu(
                            expanded = showFilterMenu.value,
                            onDismissRequest = { showFilterMenu.value = false }
                        ) {
                            // One handler is shared by every menu item: it applies the filter
                            // first and then closes the menu, so a single tap both updates the
                            // list and hides the menu.
                            val onFilterSelected: (LogFilter) -> Unit = {
                                viewModel.setFilter(it)
                                showFilterMenu.value = false
                            }
                            // Items follow the declaration order of the LogFilter enum. A new
                            // constant shows up here automatically, but it also needs a branch in
                            // label(), because that when is exhaustive.
                            LogFilter.entries.forEach { filter ->
                                DropdownMenuItem(
                                    text = { Text(filter.label()) },
                                    onClick = FilterSelectAction(onFilterSelected, filter)
                                )
                            }
                        }
                    }
                    IconButton(onClick = viewModel::exportLogs) {
                        Icon(Icons.Default.Share, contentDescription = "Экспорт логов")
                    }
                    IconButton(onClick = viewModel::clearAllLogs) {
                        // clearAllLogs runs directly on tap, with no confirmation step in between.
                        Icon(Icons.Default.DeleteSweep, contentDescription = "Очистить все")
                    }
                }
            )
        }
    ) { padding ->
        if (logs.value.isEmpty()) {
            // The emptiness check uses the filtered list, so a filter with no matches shows the
            // same text as an empty journal.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text("Записей нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // The Scaffold padding keeps the list below the top bar, and contentPadding adds 16dp
            // inside the scrolling area.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by id keeps each card's saved state, including its expanded flag, with
                // the right entry when entries are deleted or the filter changes. Ids must be
                // unique, because LazyColumn throws on duplicate keys.
                items(logs.value, key = { it.id }) { log ->
                    LogItem(log, context, onDelete = { viewModel.deleteLog(log.id) })
                }
            }
        }
    }
}

/**
 * Карточка записи: операция, пакет, статус, время и длительность; по нажатию раскрывает детали.
 */
@Composable
private fun LogItem(log: LogEntry, context: Context, onDelete: () -> Unit) {
    // Keyed by the entry id, so a recycled slot that shows a different entry starts collapsed. The
    // saved flag also survives scrolling off screen and activity recreation.
    var expanded by rememberSaveable(log.id) { mutableStateOf(false) }
    // Opens the system details page for the entry's package. runCatching swallows any failure of
    // startActivity, such as no matching activity. NEW_TASK allows the start from a context that
    // is not an Activity, and the trailing Unit makes the lambda a () -> Unit rather than a
    // function returning Result.
    val onOpenAppInfo = {
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", log.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        Unit
    }
    // A tap anywhere on the card toggles the details. The delete IconButton handles its own
    // clicks, so deleting does not toggle the card.
    Card(onClick = { expanded = !expanded }, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A single success flag picks the icon, its accessibility text and its tint
                // together.
                Icon(
                    if (log.success) Icons.Default.CheckCircle else Icons.Default.Error,
                    contentDescription = if (log.success) "Успешно" else "Ошибка",
                    tint = if (log.success) RalsavikColors.success else RalsavikColors.error
                )
                // weight(1f) gives the text column all the width left between the status icon and
                // the delete button.
                Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(log.operationName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    Text(log.packageName, style = MaterialTheme.typography.bodySmall)
                    // The duration is shown only when it is positive. For example, 250 gives
                    // "<time> · 250ms", while 0 or a negative value shows the time alone.
                    Text(
                        if (log.duration > 0) "${log.timeFormatted} · ${log.duration}ms" else log.timeFormatted,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                IconButton(onClick = onDelete) {
                    Icon(Icons.Default.Delete, contentDescription = "Удалить")
                }
            }
            // The details exist only while the card is expanded. They receive the entry, the
            // app-info action and the context.
            AnimatedVisibility(visible = expanded) {
                with(LogItemAnimatedContent(log, onOpenAppInfo, context)) { Content() }
            }
        }
    }
}

/**
 * Строка деталей записи: метка слева, значение справа.
 */
@Composable
internal fun LogDetailRow(label: String, value: String) {
    // SpaceBetween places the label at the start of the row and the value at the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Russian captions for the filter menu; because the when is exhaustive, every LogFilter constant
 * must have a caption here.
 */
private fun LogFilter.label(): String = when (this) {
    LogFilter.ALL -> "Все"
    LogFilter.INSTALL -> "Установки"
    LogFilter.UNINSTALL -> "Удаления"
    LogFilter.BACKUP -> "Резервные копии"
    LogFilter.DOWNLOAD -> "Скачивания"
    LogFilter.CRASH -> "Сбои"
    LogFilter.SUCCESS -> "Успешные"
    LogFilter.FAILED -> "С ошибкой"
}
