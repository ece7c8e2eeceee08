/*
 * Runs the uninstall callback before setting the shared menu visibility state to false.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

class AppCardUninstallLambda(
    private val onUninstall: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onUninstall()
        showMenu.value = false
    }
}
