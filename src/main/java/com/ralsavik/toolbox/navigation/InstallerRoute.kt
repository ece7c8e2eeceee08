/*
 * Supplies the installer screen's navigation content. It passes a pending external URI and a
 * callback that clears it, and routes to the security center or back.
 */
package com.ralsavik.toolbox.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.installer.InstallerScreen

/**
 * When the hash is null or blank the route is plain security_center; otherwise the encoded hash
 * goes in as a query parameter. For example, a null hash gives security_center.
 */
internal fun InstallerRoute(
    pendingInstallerUri: Uri?,
    onConsumeInstallerUri: () -> Unit,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    InstallerScreen(
        externalUri = pendingInstallerUri,
        onUriHandled = onConsumeInstallerUri,
        onNavigateToSecurity = { hash: String? ->
            val encoded = hash?.let { Uri.encode(it) }
            val req = if (!encoded.isNullOrBlank()) "security_center?hash=$encoded" else "security_center"
            navController.navigate(req)
        },
        onBackClick = {
            val previous = navController.popBackStack()
            // Nothing to go back to: reset the stack to Home
            if (!previous) {
                navController.navigate(AppDestination.Home.route) {
                    // popUpTo(0) with inclusive set removes every entry, so Home becomes the only
                    // destination left.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    )
}
