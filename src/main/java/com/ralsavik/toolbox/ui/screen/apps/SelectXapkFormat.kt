/*
 * Passes the stateless SetXapkFormat transform to onUpdate each time it is invoked.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SelectXapkFormat(
    private val onUpdate: ((ExportOptions) -> ExportOptions) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onUpdate(SetXapkFormat)
    }
}
