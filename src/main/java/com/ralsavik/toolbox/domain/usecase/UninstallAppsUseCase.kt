/*
 * Passes a list of package names to the repository to uninstall in one call, which returns a
 * single Result for the whole list.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class UninstallAppsUseCase @Inject constructor(
    private val repository: InstalledAppsRepository,
) {
    suspend operator fun invoke(packages: List<String>): Result<Unit> = repository.uninstallPackages(packages)
}
