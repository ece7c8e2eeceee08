/*
 * Export settings, defaulting to XAPK format with OBB data included and no password encryption.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.ExportFormat

data class ExportOptions(
    val format: ExportFormat = ExportFormat.XAPK,
    val encryptWithPassword: Boolean = false,
    val password: String = "",
    val includeObb: Boolean = true
)
