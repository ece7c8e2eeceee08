/*
 * Wraps the view model's openBulkDialog as a reusable no-argument handler.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppsScreenOpenBulkDialogLambda(private val viewModel: AppsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openBulkDialog()
    }
}
