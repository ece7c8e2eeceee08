/*
 * Wraps a NavHostController and turns AppDestination choices into navigation calls with two
 * back-stack policies. currentDestination reads the back stack as Compose state, so the
 * composables that read it recompose when navigation changes.
 */
package com.ralsavik.toolbox.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.ralsavik.toolbox.navigation.AppDestination

class RalsavikAppState(
    val navController: NavHostController,
) {
    /**
     * This getter only works inside composition, and it returns null while the back stack has no
     * entry.
     */
    val currentDestination: NavDestination?
        @Composable get() {
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            return navBackStackEntry?.destination
        }

    fun navigateTo(destination: AppDestination) {
        if (destination == AppDestination.Home) {
            // Clear the whole back stack so Home becomes the only entry.
            navController.navigate(destination.route) {
                popUpTo(0) { inclusive = true }
                // If Home is already on top, this stops a duplicate copy from being stacked.
                launchSingleTop = true
            }
        } else {
            navController.navigate(destination.route) {
                // Every other destination pops back to the graph's start destination and saves the
                // popped state. For example, going Home to Apps to Settings leaves the stack as
                // start then Settings, not a growing chain.
                popUpTo(navController.graph.findStartDestination().id) {
                    saveState = true
                }
                launchSingleTop = true
                // Brings back any state saved earlier for the destination being opened.
                restoreState = true
            }
        }
    }
}
