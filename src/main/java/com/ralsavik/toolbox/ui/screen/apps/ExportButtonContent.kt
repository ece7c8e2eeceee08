/*
 * Draws the export button's row content: an optional small spinner, a gap, then a label. It reads
 * PendingExportState and an optional BatchExportProgress. As a RowScope extension it can only be
 * called inside a row scope.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ExportButtonContent(
    private val state: PendingExportState,
    private val batchProgress: BatchExportProgress?,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The spinner shows only while processing and with no batchProgress object; a non-null
        // batchProgress suppresses it.
        if (state.isProcessing && batchProgress == null) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = LocalContentColor.current,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        // The label depends only on isBatch(), not on processing.
        Text(if (state.isBatch()) "Экспортировать все" else "Экспортировать")
    }
}
