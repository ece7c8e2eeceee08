/*
 * Wraps PackageRepository.checkCompatibility as a callable object that takes the same
 * PackageBundle type AnalyzePackageUseCase returns and passes back the repository's
 * CompatibilityStatus unchanged.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.CompatibilityStatus
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.repository.PackageRepository
import javax.inject.Inject

class CheckCompatibilityUseCase @Inject constructor(
    private val repository: PackageRepository
) {
    suspend operator fun invoke(bundle: PackageBundle): CompatibilityStatus =
        repository.checkCompatibility(bundle)
}
