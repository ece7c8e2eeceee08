/*
 * Reports completed/total as a Float; an empty batch (total 0) yields 0f rather than NaN.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class BatchProgressFraction(
    private val batchProgress: BatchExportProgress,
) : () -> Float {
    override fun invoke(): Float =
        if (batchProgress.total == 0) 0f else batchProgress.completed.toFloat() / batchProgress.total
}
