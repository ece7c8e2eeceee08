/*
 * Starts an install by handing the bundle and options to PackageRepository.install and returning
 * the InstallProgress flow it produces.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.InstallOptions
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.repository.InstallProgress
import com.ralsavik.toolbox.domain.repository.PackageRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class InstallPackageUseCase @Inject constructor(
    private val repository: PackageRepository
) {
    /**
     * The call suspends only to get the flow; the Step, Finished or Failed values are read by
     * collecting the returned flow.
     */
    suspend operator fun invoke(
        bundle: PackageBundle,
        options: InstallOptions
    ): Flow<InstallProgress> = repository.install(bundle, options)
}
