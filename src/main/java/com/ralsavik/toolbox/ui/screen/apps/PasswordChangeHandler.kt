/*
 * Wraps each entered password in a SetPassword transform and forwards it to onUpdate.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class PasswordChangeHandler(
    private val onUpdate: ((ExportOptions) -> ExportOptions) -> Unit,
) : (String) -> Unit {
    override fun invoke(pass: String) {
        onUpdate(SetPassword(pass))
    }
}
