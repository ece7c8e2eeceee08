/*
 * Passes each chosen sort value straight to the view model's setSort.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppsScreenSortSetter(private val viewModel: AppsViewModel) : (AppSort) -> Unit {
    override fun invoke(p1: AppSort) {
        viewModel.setSort(p1)
    }
}
