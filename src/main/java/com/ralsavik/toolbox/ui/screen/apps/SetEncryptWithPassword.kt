/*
 * Returns a copy of the options with encryptWithPassword replaced by the captured checked value.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SetEncryptWithPassword(
    private val checked: Boolean,
) : (ExportOptions) -> ExportOptions {
    override fun invoke(options: ExportOptions): ExportOptions = options.copy(encryptWithPassword = checked)
}
