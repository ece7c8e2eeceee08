/*
 * Forwards an empty string to onQueryChange whenever invoked, resetting the query.
 */
package com.ralsavik.toolbox.ui.screen.apps

internal class ClearQueryAction(
    private val onQueryChange: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onQueryChange("")
    }
}
