/*
 * Supplies the web sources screen's navigation content, whose close action goes up one level.
 */
package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.web.WebSourcesScreen

/**
 * The NavBackStackEntry argument is unused, so this screen reads nothing from the route.
 */
internal fun WebSourcesRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    WebSourcesScreen(
        onClose = { navController.navigateUp() }
    )
}
