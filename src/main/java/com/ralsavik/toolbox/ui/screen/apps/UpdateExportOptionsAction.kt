/*
 * Passes an ExportOptions transform, which maps the options to new options, on to the view model's
 * updateExportOptions.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class UpdateExportOptionsAction(private val viewModel: AppsViewModel) :
    ((ExportOptions) -> ExportOptions) -> Unit {
    override operator fun invoke(options: (ExportOptions) -> ExportOptions) {
        viewModel.updateExportOptions(options)
    }
}
