/*
 * Supplies the analytics screen's navigation content, turning its app-click and back callbacks
 * into NavHostController calls.
 */
package com.ralsavik.toolbox.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.analytics.AnalyticsScreen

/**
 * The package name is URI-encoded so that characters such as '/' cannot split the manifest route
 * into extra path segments.
 */
internal fun AnalyticsRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AnalyticsScreen(
        onAppClick = { packageName ->
            navController.navigate("manifest/${Uri.encode(packageName)}")
        },
        onBackClick = { navController.navigateUp() }
    )
}
