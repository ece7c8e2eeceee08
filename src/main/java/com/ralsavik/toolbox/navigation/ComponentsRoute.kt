package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.components.ComponentsScreen

/**
 * ComponentsViewModel reads the packageName argument from the entry's saved state, so the screen
 * only needs back navigation.
 */
internal fun ComponentsRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ComponentsScreen(
        onBackClick = { navController.navigateUp() }
    )
}
