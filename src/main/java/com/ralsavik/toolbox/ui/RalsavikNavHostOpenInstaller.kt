/*
 * No-argument callback that, on each call, navigates the app state to the Installer destination.
 */
package com.ralsavik.toolbox.ui

import com.ralsavik.toolbox.navigation.AppDestination

internal class RalsavikNavHostOpenInstaller(
    private val appState: RalsavikAppState,
) : () -> Unit {
    override fun invoke() {
        appState.navigateTo(AppDestination.Installer)
    }
}
