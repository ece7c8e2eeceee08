/*
 * Passes the selected residual entries straight to ResidualFileScanner.delete and returns the Long
 * that the scanner reports.
 */
package com.ralsavik.toolbox.domain.usecase

import com.ralsavik.toolbox.data.storage.ResidualFileScanner
import com.ralsavik.toolbox.domain.model.ResidualFile
import javax.inject.Inject

/** 删除用户选中的残留条目。 */
class DeleteResidualFilesUseCase @Inject constructor(
    private val scanner: ResidualFileScanner
) {
    /**
     * This call does not suspend, so the delete runs on the caller's thread.
     */
    operator fun invoke(items: List<ResidualFile>): Long = scanner.delete(items)
}
