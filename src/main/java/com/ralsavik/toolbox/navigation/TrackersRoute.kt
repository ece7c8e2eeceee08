package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.trackers.TrackerDetailsScreen

/**
 * TrackerDetailsViewModel does not read the route, so the packageName argument is handed to the
 * screen, which starts the scan with it. Navigation decodes what the apps list encoded.
 */
internal fun TrackersRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    TrackerDetailsScreen(
        packageName = entry.arguments?.getString("packageName").orEmpty(),
        onBackClick = { navController.navigateUp() }
    )
}
