/*
 * Singleton transform returning a copy of ExportOptions with format set to APK, other fields
 * unchanged.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.ExportFormat

internal object SetApkFormat : (ExportOptions) -> ExportOptions {
    override fun invoke(options: ExportOptions): ExportOptions = options.copy(format = ExportFormat.APK)
}
