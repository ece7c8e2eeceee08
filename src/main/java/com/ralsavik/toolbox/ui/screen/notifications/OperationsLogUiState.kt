/*
 * Screen state for the operations log: the visible entries, the active type filter, and a callback
 * that changes that filter.
 */
package com.ralsavik.toolbox.ui.screen.notifications

import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationType

data class OperationsLogUiState(
    val entries: List<OperationLogEntry> = emptyList(),
    val selectedType: OperationType? = null,
    val onFilterChange: (OperationType?) -> Unit = {},
)
