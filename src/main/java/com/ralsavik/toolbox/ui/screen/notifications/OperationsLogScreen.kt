/*
 * Shows a log of operations with a filter by operation type. The screen collects the view model's
 * UI state and redraws on each change. It shows a row of filter chips, a divider and a lazy list
 * of entries. The state carries both the selected filter and the onFilterChange callback, so the
 * chips report clicks back through the state object.
 */
package com.ralsavik.toolbox.ui.screen.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OperationsLogScreen(
    viewModel: OperationsLogViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // list does not update in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopAppBar(title = { Text(text = "Лог операций") })
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FilterRow(state = state)
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Renders state.entries as given; any filtering by selectedType has to happen
                // before the entries reach this state.
                items(state.entries) { entry ->
                    OperationRow(entry = entry)
                }
            }
        }
    }
}

@Composable
private fun FilterRow(state: OperationsLogUiState) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The "all" chip is selected only while selectedType is null, and clicking it passes null
        // to clear the filter.
        FilterChip(
            selected = state.selectedType == null,
            onClick = { state.onFilterChange(null) },
            label = { Text("Все") }
        )
        // One chip per enum constant, in declaration order, labelled with the raw constant name,
        // so a new OperationType gets a chip automatically.
        OperationType.values().forEach { type ->
            FilterChip(
                selected = state.selectedType == type,
                onClick = { state.onFilterChange(type) },
                label = { Text(type.name) }
            )
        }
    }
}

@Composable
private fun OperationRow(entry: OperationLogEntry) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = entry.message, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
        // A null packageName still renders an empty Text, so every row keeps the same three lines.
        Text(text = entry.packageName.orEmpty(), style = MaterialTheme.typography.bodySmall)
        Text(
            text = formatStatus(entry.status),
            color = when (entry.status) {
                OperationStatus.SUCCESS -> MaterialTheme.colorScheme.primary
                OperationStatus.WARNING -> MaterialTheme.colorScheme.tertiary
                OperationStatus.ERROR -> MaterialTheme.colorScheme.error
            },
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Neither status when has an else branch, so adding an OperationStatus constant will not compile
 * until both are updated.
 */
private fun formatStatus(status: OperationStatus): String = when (status) {
    OperationStatus.SUCCESS -> "Успешно"
    OperationStatus.WARNING -> "Предупреждение"
    OperationStatus.ERROR -> "Ошибка"
}
