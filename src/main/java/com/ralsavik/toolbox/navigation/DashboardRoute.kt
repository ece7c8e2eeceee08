package com.ralsavik.toolbox.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.domain.model.ThemeMode
import com.ralsavik.toolbox.ui.screen.dashboard.DashboardScreen

/**
 * The dashboard's actions open other destinations: picking a file opens the installer, the
 * storage check opens analytics, and VirusTotal opens the security centre without a hash.
 */
@Composable
internal fun DashboardContent(
    onToggleTheme: () -> Unit,
    currentTheme: ThemeMode,
    navController: NavHostController
) {
    DashboardScreen(
        onToggleTheme = onToggleTheme,
        currentTheme = currentTheme,
        onPickFile = { navController.navigate(AppDestination.Installer.route) },
        onOpenWebSources = { navController.navigate(AppDestination.WebSources.route) },
        onOpenApps = { navController.navigate(AppDestination.Apps.route) },
        onScanStorage = { navController.navigate(AppDestination.Analytics.route) },
        onOpenVirusTotal = { navController.navigate("security_center") }
    )
}
