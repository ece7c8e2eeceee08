/*
 * Exposes package analysis as a callable object that hands the Uri straight to
 * PackageRepository.analyze and returns the bundle it produces.
 */
package com.ralsavik.toolbox.domain.usecase

import android.net.Uri
import com.ralsavik.toolbox.domain.model.PackageBundle
import com.ralsavik.toolbox.domain.repository.PackageRepository
import javax.inject.Inject

class AnalyzePackageUseCase @Inject constructor(
    private val repository: PackageRepository
) {
    suspend operator fun invoke(uri: Uri): PackageBundle = repository.analyze(uri)
}
