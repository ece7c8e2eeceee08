/*
 * Tracker and install alert lists plus a scanning flag, empty and idle by default.
 */
package com.ralsavik.toolbox.domain.model

data class SecurityAlertsState(
    val trackerAlerts: List<SecurityAlert> = emptyList(),
    val installAlerts: List<SecurityAlert> = emptyList(),
    val isScanningTrackers: Boolean = false
)
