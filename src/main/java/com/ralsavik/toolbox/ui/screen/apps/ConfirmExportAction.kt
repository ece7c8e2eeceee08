/*
 * Wraps confirmExport on the view model as a no-argument callback.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class ConfirmExportAction(private val viewModel: AppsViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.confirmExport()
    }
}
