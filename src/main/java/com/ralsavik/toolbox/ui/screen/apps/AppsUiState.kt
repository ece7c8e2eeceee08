/*
 * Describes the apps screen as one immutable value that defaults to an empty query, no selection
 * and nothing in progress.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

/**
 * Null export fields mean none is pending or running.
 */
data class AppsUiState(
    val query: String = "",
    val filteredApps: List<InstalledApp> = emptyList(),
    val selectedPackages: Set<String> = emptySet(),
    val filter: AppFilter = AppFilter.ALL,
    val sort: AppSort = AppSort.NAME,
    val bulkDialogShown: Boolean = false,
    val pendingExport: PendingExportState? = null,
    val batchProgress: BatchExportProgress? = null,
    val obbAccessGranted: Boolean = false
)
