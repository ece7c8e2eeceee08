/*
 * Builds the app's navigation graph as a NavHost that starts at Home and hands the shared
 * NavHostController to every destination so each screen can navigate onward. A pending installer
 * URI from the caller drives navigation to the installer through a LaunchedEffect. The same URI
 * and its consume callback go to the installer route. Theme state and its toggle flow down to the
 * dashboard and settings routes.
 */
package com.ralsavik.toolbox.navigation

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.ralsavik.toolbox.domain.model.ThemeMode
import com.ralsavik.toolbox.ui.screen.home.HomeScreen

/**
 * The caller owns the URI and the theme state, and this function only forwards them, so clearing
 * the URI through onConsumeInstallerUri must happen outside this function.
 */
@Composable
fun RalsavikNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    pendingInstallerUri: Uri? = null,
    onConsumeInstallerUri: () -> Unit = {},
    navigateToInstaller: () -> Unit = {},
    onToggleTheme: () -> Unit = {},
    currentTheme: ThemeMode = ThemeMode.SYSTEM
) {
    // Opens the installer whenever a new pending installer URI arrives
    LaunchedEffect(pendingInstallerUri) {
        // The effect restarts only when the key changes, so a change to null does nothing, and the
        // same non-null URI arriving twice in a row does not navigate again.
        if (pendingInstallerUri != null) {
            navigateToInstaller()
        }
    }

    NavHost(
        navController = navController,
        startDestination = AppDestination.Home.route,
        modifier = modifier
    ) {
        composable(AppDestination.Home.route) {
            // The security center link uses the bare route without a query, which matches the
            // optional hash route further down with the hash left null.
            HomeScreen(
                onNavigateToInstaller = { navController.navigate(AppDestination.Installer.route) },
                onNavigateToSecurityCenter = { navController.navigate("security_center") },
                onNavigateToApps = { navController.navigate(AppDestination.Apps.route) },
                onNavigateToAnalytics = { navController.navigate(AppDestination.Analytics.route) },
                onNavigateToLogs = { navController.navigate(AppDestination.Logs.route) },
                onNavigateToSettings = { navController.navigate(AppDestination.Settings.route) },
                onNavigateToWebSources = { navController.navigate(AppDestination.WebSources.route) },
                onNavigateToDnsTest = { navController.navigate(AppDestination.DnsTest.route) },
                onNavigateToDashboard = { navController.navigate(AppDestination.Dashboard.route) }
            )
        }
        
        composable(AppDestination.Dashboard.route) {
            DashboardContent(
                onToggleTheme = onToggleTheme,
                currentTheme = currentTheme,
                navController = navController
            )
        }
        // Each route factory is called once while the graph is built, and the value it returns is
        // used directly as the destination's content lambda.
        composable(AppDestination.Installer.route, content = InstallerRoute(pendingInstallerUri, onConsumeInstallerUri, navController))
        composable(AppDestination.Apps.route, content = AppsRoute(navController))
        composable(AppDestination.Settings.route, content = SettingsRoute(onToggleTheme, currentTheme, navController))
        composable(AppDestination.Analytics.route, content = AnalyticsRoute(navController))
        composable(AppDestination.Logs.route, content = LogsRoute(navController))
        composable(AppDestination.WebSources.route, content = WebSourcesRoute(navController))
        composable(
            route = "manifest/{packageName}",
            arguments = listOf(navArgument("packageName") {})
        ) {
            // The factory's result is called with the animated scope and the back stack entry,
            // which is the same pair NavHost passes to any content.
            ManifestRoute(navController)(this, it)
        }
        composable(
            route = "components/{packageName}",
            arguments = listOf(navArgument("packageName") {})
        ) {
            ComponentsRoute(navController)(this, it)
        }
        composable(
            route = "trackers/{packageName}",
            arguments = listOf(navArgument("packageName") {})
        ) {
            TrackersRoute(navController)(this, it)
        }
        // Marking hash as nullable lets the bare route resolve, and a query such as
        // security_center?hash=x fills the argument.
        composable(
            route = "security_center?hash={hash}",
            arguments = listOf(navArgument("hash") { type = NavType.StringType; nullable = true })
        ) {
            SecurityCenterContent(navController)
        }
        composable(AppDestination.DnsTest.route) {
            DnsTestContent(navController)
        }
    }
}
