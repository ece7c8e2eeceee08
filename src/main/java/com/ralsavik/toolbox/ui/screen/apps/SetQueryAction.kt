/*
 * Forwards each search text value to the view model's setQuery.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class SetQueryAction(private val viewModel: AppsViewModel) : (String) -> Unit {
    override operator fun invoke(query: String) {
        viewModel.setQuery(query)
    }
}
