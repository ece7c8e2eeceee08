/*
 * Sets an app-op mode for one named operation of one package by forwarding all three arguments to
 * the app-ops repository, whose Result reports success or failure.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.domain.model.AppOpMode
import com.ralsavik.toolbox.domain.repository.AppOpsRepository
import javax.inject.Inject

class SetAppOpModeUseCase @Inject constructor(
    private val repository: AppOpsRepository,
) {
    suspend operator fun invoke(
        packageName: String,
        opName: String,
        mode: AppOpMode,
    ): Result<Unit> = repository.setMode(packageName, opName, mode)
}
