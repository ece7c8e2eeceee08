/*
 * Builds the bottom-bar composable, fed by the primary destinations and the app state's current
 * destination.
 */
package com.ralsavik.toolbox.ui

import androidx.compose.runtime.Composable

import com.ralsavik.toolbox.navigation.primaryDestinations

/**
 * Returns a lambda rather than composing directly, so currentDestination is read whenever the
 * lambda runs.
 */
internal fun RalsavikBottomBarContent(
    appState: RalsavikAppState,
): @Composable () -> Unit = {
    RalsavikBottomBar(
        destinations = primaryDestinations,
        currentDestination = appState.currentDestination,
        onDestinationSelected = RalsavikBottomBarNavigate(appState),
    )
}
