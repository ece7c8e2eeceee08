/*
 * Singleton transform returning a copy of ExportOptions with format set to XAPK, other fields
 * unchanged.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.ExportFormat

internal object SetXapkFormat : (ExportOptions) -> ExportOptions {
    override fun invoke(options: ExportOptions): ExportOptions = options.copy(format = ExportFormat.XAPK)
}
