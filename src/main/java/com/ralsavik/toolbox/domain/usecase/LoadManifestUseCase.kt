/*
 * Returns the manifest overview text for a package by delegating to
 * InstalledAppsRepository.loadManifest with no extra processing.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class LoadManifestUseCase @Inject constructor(
    private val repository: InstalledAppsRepository
) {
    suspend operator fun invoke(packageName: String): Result<String> =
        repository.loadManifest(packageName)
}
