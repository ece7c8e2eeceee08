/*
 * Passes the stateless SetApkFormat transform to onUpdate on each invocation.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SelectApkFormat(
    private val onUpdate: ((ExportOptions) -> ExportOptions) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onUpdate(SetApkFormat)
    }
}
