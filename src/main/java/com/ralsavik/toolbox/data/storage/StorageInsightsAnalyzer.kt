/*
 * Picks the largest non-system installed apps and wraps them, with their combined size, into a
 * storage relief suggestion, or returns null when no user app remains.
 */
package com.ralsavik.toolbox.data.storage

import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.StorageReliefSuggestion
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StorageInsightsAnalyzer @Inject constructor() {

    fun buildSuggestion(apps: List<InstalledApp>, limit: Int = 3): StorageReliefSuggestion? {
        val topApps = apps
            .filterNot { it.isSystem }
            .sortedByDescending { it.sizeBytes }
            .take(limit)

        if (topApps.isEmpty()) return null

        val total = topApps.sumOf { it.sizeBytes }
        return StorageReliefSuggestion(
            reclaimableBytes = total,
            heavyApps = topApps.map {
                StorageReliefSuggestion.HeavyApp(
                    packageName = it.packageName,
                    label = it.label,
                    sizeBytes = it.sizeBytes
                )
            }
        )
    }
}
