/*
 * Carries a total alert count and separate tracker and install counts.
 */
package com.ralsavik.toolbox.domain.model

data class SecuritySummary(
    val totalAlerts: Int,
    val trackerAlerts: Int,
    val installAlerts: Int
)
