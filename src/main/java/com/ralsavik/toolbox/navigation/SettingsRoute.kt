/*
 * Supplies the settings screen's navigation content, passing the theme toggle and current theme
 * mode through from the caller.
 */
package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.domain.model.ThemeMode
import com.ralsavik.toolbox.ui.screen.settings.SettingsScreen

/**
 * currentTheme is captured when this lambda is built, so the screen sees a new value only from a
 * newly built lambda.
 */
internal fun SettingsRoute(
    onToggleTheme: () -> Unit,
    currentTheme: ThemeMode,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SettingsScreen(
        onThemeToggle = onToggleTheme,
        currentTheme = currentTheme,
        onBackClick = { navController.navigateUp() }
    )
}
