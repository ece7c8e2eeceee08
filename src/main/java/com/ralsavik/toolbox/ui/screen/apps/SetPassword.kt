/*
 * Returns a copy of the options whose password field is the captured string.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SetPassword(
    private val password: String,
) : (ExportOptions) -> ExportOptions {
    override fun invoke(options: ExportOptions): ExportOptions = options.copy(password = password)
}
