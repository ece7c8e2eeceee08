/*
 * Immutable snapshot of the dashboard screen. Its defaults describe an empty dashboard: no reports
 * or suggestion loaded, a blank install URL, no install running and the instructor hidden.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import com.ralsavik.toolbox.domain.model.StorageReliefSuggestion

data class DashboardUiState(
    val packageSummary: PackageSummary? = null,
    val compatibilityReport: CompatibilityReport? = null,
    val storageSuggestion: StorageReliefSuggestion? = null,
    val directInstallUrl: String = "",
    val isDirectInstallInProgress: Boolean = false,
    val directInstallMessage: DashboardViewModel.DirectInstallMessage? = null,
    val showInstructor: Boolean = false
)
