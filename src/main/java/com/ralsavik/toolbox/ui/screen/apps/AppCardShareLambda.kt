/*
 * Calls the share callback, then closes the menu by setting the shared visibility state to false.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

class AppCardShareLambda(
    private val onShare: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onShare()
        showMenu.value = false
    }
}
