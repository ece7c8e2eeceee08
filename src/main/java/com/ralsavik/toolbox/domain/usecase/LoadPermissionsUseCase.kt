/*
 * Exposes permission loading for one package as a single injectable call that passes the package
 * name straight to the installed-apps repository.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.PermissionStatus
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class LoadPermissionsUseCase @Inject constructor(
    private val repository: InstalledAppsRepository,
) {
    suspend operator fun invoke(packageName: String): Result<List<PermissionStatus>> = repository.loadPermissions(packageName)
}
