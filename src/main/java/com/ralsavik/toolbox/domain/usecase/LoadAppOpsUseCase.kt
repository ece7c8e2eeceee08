/*
 * Fetches the AppOps snapshot for one package through AppOpsRepository.load and returns that
 * Result as is.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.AppOpsSnapshot
import com.ralsavik.toolbox.domain.repository.AppOpsRepository
import javax.inject.Inject

class LoadAppOpsUseCase @Inject constructor(
    private val repository: AppOpsRepository
) {
    suspend operator fun invoke(packageName: String): Result<AppOpsSnapshot> =
        repository.load(packageName)
}
