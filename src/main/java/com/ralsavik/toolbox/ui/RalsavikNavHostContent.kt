/*
 * Builds the scaffold body lambda that hosts app navigation. It passes the app state's nav
 * controller, the pending installer URI and its consume callback straight to the nav host. It
 * wraps the app state and the theme view model in callback objects that open the installer and
 * cycle the theme.
 */
package com.ralsavik.toolbox.ui

import android.net.Uri

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.ralsavik.toolbox.domain.model.ThemeMode
import com.ralsavik.toolbox.navigation.RalsavikNavHost
import com.ralsavik.toolbox.ui.theme.ThemeViewModel

/**
 * Taking a State rather than a plain ThemeMode lets the returned lambda read the current theme
 * each time it runs, not once when it is built.
 */
internal fun RalsavikNavHostContent(
    appState: RalsavikAppState,
    pendingInstallerUri: Uri?,
    onConsumeInstallerUri: () -> Unit,
    themeViewModel: ThemeViewModel,
    themeMode: State<ThemeMode>,
): @Composable (PaddingValues) -> Unit = { padding ->
    // The padding passed in is applied to the nav host. themeMode.value is read here,
    // so each composition gets the current mode.
    RalsavikNavHost(
        navController = appState.navController,
        modifier = Modifier.padding(padding),
        pendingInstallerUri = pendingInstallerUri,
        onConsumeInstallerUri = onConsumeInstallerUri,
        navigateToInstaller = RalsavikNavHostOpenInstaller(appState),
        onToggleTheme = RalsavikNavHostCycleTheme(themeViewModel),
        currentTheme = themeMode.value,
    )
}
