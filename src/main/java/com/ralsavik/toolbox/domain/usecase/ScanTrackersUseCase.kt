/*
 * Forwards one package name to the repository's tracker scan and returns its Result unchanged,
 * leaving the caller to handle both success and failure.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.TrackerInfo
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class ScanTrackersUseCase @Inject constructor(
    private val repository: InstalledAppsRepository,
) {
    suspend operator fun invoke(packageName: String): Result<TrackerInfo> = repository.scanTrackers(packageName)
}
