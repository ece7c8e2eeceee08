/*
 * Forwards a chosen AppFilter to the view model's setFilter.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SetFilterAction(private val viewModel: AppsViewModel) : (AppFilter) -> Unit {
    override operator fun invoke(filter: AppFilter) {
        viewModel.setFilter(filter)
    }
}
