/*
 * Hands a collection of package names to the residual file scanner and returns its cleanup report
 * directly, with no Result wrapper, so scanner exceptions reach the caller.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.data.storage.ResidualFileScanner
import com.ralsavik.toolbox.domain.model.ResidualCleanupReport
import javax.inject.Inject

class ScanResidualFilesUseCase @Inject constructor(
    private val scanner: ResidualFileScanner,
) {
    suspend operator fun invoke(packages: Collection<String>): ResidualCleanupReport = scanner.scan(packages)
}
