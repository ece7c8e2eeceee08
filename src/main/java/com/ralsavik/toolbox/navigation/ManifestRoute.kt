package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.manifest.ManifestScreen

/**
 * ManifestViewModel reads the packageName argument from the entry's saved state, so the screen
 * only needs back navigation.
 */
internal fun ManifestRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ManifestScreen(
        onBackClick = { navController.navigateUp() }
    )
}
