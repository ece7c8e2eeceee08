/*
 * Merges the database's stream of latest log rows with a user-chosen type filter into one UI state
 * flow. Each emission from either source rebuilds the filtered, domain-mapped list. The callback
 * in each state writes back into the filter, closing the loop.
 */
package com.ralsavik.toolbox.ui.screen.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity
import com.ralsavik.toolbox.domain.entity.OperationType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class OperationsLogViewModel @Inject constructor(
    database: AppDatabase,
) : ViewModel() {

    /**
     * Null means no filter, so every entry is shown.
     */
    private val filter = MutableStateFlow<OperationType?>(null)

    private val logsFlow = database.operationLogDao().observeLatest()

    /**
     * The upstream stays collected for 5000 ms after the last subscriber leaves, so a brief gap in
     * collection does not restart the database query. Until the first combine, the state is the
     * empty default.
     */
    val uiState: StateFlow<OperationsLogUiState> = combine(logsFlow, filter) { logs, type ->
        val filtered = if (type != null) logs.filter { it.type == type } else logs
        OperationsLogUiState(
            entries = filtered.map { it.toDomain() },
            selectedType = type,
            onFilterChange = { filter.value = it },
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), OperationsLogUiState())

    /**
     * Copies each field from the database row to the domain entry, including id.
     */
    private fun OperationLogEntryEntity.toDomain() = OperationLogEntry(
        id = id,
        timestamp = timestamp,
        type = type,
        status = status,
        message = message,
        packageName = packageName,
        extra = extra,
    )
}
