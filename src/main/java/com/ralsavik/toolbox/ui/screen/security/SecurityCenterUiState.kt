/*
 * Immutable security-screen state whose fields all have defaults, so a no-argument instance has
 * zero counts, no alerts, no scan and filter ALL.
 */
package com.ralsavik.toolbox.ui.screen.security

import com.ralsavik.toolbox.domain.model.SecurityAlert
import com.ralsavik.toolbox.domain.model.SecuritySummary

data class SecurityCenterUiState(
    val summary: SecuritySummary = SecuritySummary(0, 0, 0),
    val trackerAlerts: List<SecurityAlert> = emptyList(),
    val installAlerts: List<SecurityAlert> = emptyList(),
    val isScanning: Boolean = false,
    val selectedFilter: SecurityFilter = SecurityFilter.ALL,
    val onFilterChange: (SecurityFilter) -> Unit = {},
)
