/*
 * Wraps the view model's clearSelection as a reusable no-argument handler.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppsScreenClearSelectionLambda(private val viewModel: AppsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearSelection()
    }
}
