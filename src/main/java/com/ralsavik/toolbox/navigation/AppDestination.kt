/*
 * Defines the app's navigation targets as a closed set of singleton objects. Each object pairs a
 * route string with a string-resource id for its title and an outlined Material icon.
 * primaryDestinations picks four of them in a fixed order.
 */
package com.ralsavik.toolbox.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.InstallMobile
import androidx.compose.material.icons.outlined.QueryStats
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.ui.graphics.vector.ImageVector
import com.ralsavik.toolbox.R

/**
 * The route is the string that callers pass to the nav controller. The title is an Int resource
 * id, so it has to be resolved to text before it can be shown.
 */
sealed class AppDestination(val route: String, val title: Int, val icon: ImageVector) {
    data object Home : AppDestination("home", R.string.nav_home, Icons.Outlined.Home)
    data object Installer : AppDestination("installer", R.string.nav_installer, Icons.Outlined.InstallMobile)
    data object Apps : AppDestination("apps", R.string.nav_apps, Icons.Outlined.Apps)
    data object Settings : AppDestination("settings", R.string.nav_settings, Icons.Outlined.Settings)
    /**
     * Dashboard reuses the Home icon, so an icon alone does not tell which destination it belongs
     * to.
     */
    data object Dashboard : AppDestination("dashboard", R.string.nav_dashboard, Icons.Outlined.Home)
    data object WebSources : AppDestination("web_sources", R.string.nav_web_sources, Icons.Outlined.CloudDownload)
    data object DnsTest : AppDestination("dns_test", R.string.dns_test_title, Icons.Outlined.Speed)
    data object Logs : AppDestination("logs", R.string.logs_title, Icons.Outlined.Description)
    data object Analytics : AppDestination("analytics", R.string.analytics_title, Icons.Outlined.QueryStats)
}

/**
 * The list order is Home, Installer, Apps, Settings. The other five destinations are not in it.
 */
val primaryDestinations = listOf(
    AppDestination.Home,
    AppDestination.Installer,
    AppDestination.Apps,
    AppDestination.Settings,
)
