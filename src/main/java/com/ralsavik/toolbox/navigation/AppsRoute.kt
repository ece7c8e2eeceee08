/*
 * Supplies the apps screen's navigation content, mapping its three per-app actions to the
 * manifest, components and trackers routes.
 */
package com.ralsavik.toolbox.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.apps.AppsScreen

/**
 * Each action URI-encodes the package name before it is added as a path segment, so the target
 * route receives the whole name as one argument.
 */
internal fun AppsRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AppsScreen(
        onAppManifestClick = { pkg ->
            navController.navigate("manifest/${Uri.encode(pkg)}")
        },
        onAppComponentsClick = { pkg ->
            navController.navigate("components/${Uri.encode(pkg)}")
        },
        onAppTrackersClick = { pkg ->
            navController.navigate("trackers/${Uri.encode(pkg)}")
        }
    )
}
