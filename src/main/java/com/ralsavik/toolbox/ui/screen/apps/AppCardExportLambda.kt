/*
 * Runs the export callback first, then hides the menu by setting the shared visibility state to
 * false.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

class AppCardExportLambda(
    private val onExport: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onExport()
        showMenu.value = false
    }
}
