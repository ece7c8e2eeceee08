package com.ralsavik.toolbox.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.dnstest.DnsTestScreen

/**
 * The DNS test screen only needs back navigation, which moves up one destination.
 */
@Composable
internal fun DnsTestContent(
    navController: NavHostController
) {
    DnsTestScreen(
        onNavigateBack = { navController.navigateUp() }
    )
}
