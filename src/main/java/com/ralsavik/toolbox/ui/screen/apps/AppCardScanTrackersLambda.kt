/*
 * Starts the tracker scan through its callback, then closes the menu by clearing the shared
 * visibility state.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

class AppCardScanTrackersLambda(
    private val onScanTrackers: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onScanTrackers()
        showMenu.value = false
    }
}
