/*
 * Wraps each checked value in a SetEncryptWithPassword transform and passes it to onUpdate as an
 * ExportOptions update.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class EncryptWithPasswordChangeHandler(
    private val onUpdate: ((ExportOptions) -> ExportOptions) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onUpdate(SetEncryptWithPassword(checked))
    }
}
