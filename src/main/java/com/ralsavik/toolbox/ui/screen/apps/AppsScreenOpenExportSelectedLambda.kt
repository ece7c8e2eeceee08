/*
 * Wraps the view model's openExportSelected as a reusable no-argument handler.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppsScreenOpenExportSelectedLambda(private val viewModel: AppsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openExportSelected()
    }
}
