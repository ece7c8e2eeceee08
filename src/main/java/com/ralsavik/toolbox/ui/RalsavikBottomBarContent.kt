package com.ralsavik.toolbox.ui

import androidx.compose.runtime.Composable

import com.ralsavik.toolbox.navigation.primaryDestinations

internal class RalsavikBottomBarContent(
    private val appState: RalsavikAppState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Offers only primaryDestinations and wraps appState in a fresh navigate callback on each
        // composition.
        RalsavikBottomBar(
            destinations = primaryDestinations,
            currentDestination = appState.currentDestination,
            onDestinationSelected = RalsavikBottomBarNavigate(appState),
        )
    }
}
