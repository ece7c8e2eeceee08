/*
 * Passes one package name to the installed-apps repository and returns its signature result
 * unchanged, so any failure arrives inside the Result.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.SignatureInfo
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import javax.inject.Inject

class LoadSignatureUseCase @Inject constructor(
    private val repository: InstalledAppsRepository,
) {
    suspend operator fun invoke(packageName: String): Result<SignatureInfo> = repository.loadSignature(packageName)
}
