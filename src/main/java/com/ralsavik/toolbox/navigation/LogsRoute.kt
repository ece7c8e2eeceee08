/*
 * Supplies the logs screen's navigation content, whose only action goes up one level.
 */
package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.logs.LogsScreen

/**
 * Returns the lambda shape that a composable() destination takes as its content.
 */
internal fun LogsRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LogsScreen(
        onBack = { navController.navigateUp() }
    )
}
