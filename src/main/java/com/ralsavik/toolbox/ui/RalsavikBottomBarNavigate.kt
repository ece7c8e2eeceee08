/*
 * Callback object that hands each bottom-bar selection to the app state's navigateTo.
 */
package com.ralsavik.toolbox.ui

import com.ralsavik.toolbox.navigation.AppDestination

internal class RalsavikBottomBarNavigate(
    private val appState: RalsavikAppState,
) : (AppDestination) -> Unit {
    override fun invoke(destination: AppDestination) {
        appState.navigateTo(destination)
    }
}
