/*
 * Fetches a package's components through InstalledAppsRepository.loadComponents and returns the
 * repository's Result unchanged, so the caller handles both success and failure.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.AppComponents
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class LoadComponentsUseCase @Inject constructor(
    private val repository: InstalledAppsRepository
) {
    suspend operator fun invoke(packageName: String): Result<AppComponents> =
        repository.loadComponents(packageName)
}
