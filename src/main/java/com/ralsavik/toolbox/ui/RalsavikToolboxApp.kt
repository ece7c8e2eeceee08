/*
 * Builds the app's root composable: the theme mode collected from ThemeViewModel wraps a Scaffold.
 * Its bottom bar and content slots come from helpers that share one RalsavikAppState built around
 * the NavController.
 */
package com.ralsavik.toolbox.ui

import android.net.Uri
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.ralsavik.toolbox.ui.theme.RalsavikTheme
import com.ralsavik.toolbox.ui.theme.ThemeViewModel

/**
 * The app shell: the stored theme, the bottom bar and the navigation host. A non-null
 * [pendingInstallerUri] opens the installer; [onConsumeInstallerUri] clears it once handled.
 */
@Composable
fun RalsavikToolboxApp(
    pendingInstallerUri: Uri? = null,
    onConsumeInstallerUri: () -> Unit = EmptyConsumeInstallerUriAction,
    themeViewModel: ThemeViewModel = hiltViewModel(),
) {
    // Kept as a State object and not unwrapped, so the same State is handed on to the nav host
    // content along with the view model.
    val themeMode = themeViewModel.themeMode.collectAsState()
    val navController = rememberNavController()
    // Keyed on navController, so the app state survives recompositions and is rebuilt only when a
    // different controller instance appears.
    val appState = remember(navController) { RalsavikAppState(navController) }
    RalsavikTheme(themeMode.value) {
        Scaffold(
            bottomBar = RalsavikBottomBarContent(appState),
            content = RalsavikNavHostContent(
                appState,
                pendingInstallerUri,
                onConsumeInstallerUri,
                themeViewModel,
                themeMode
            )
        )
    }
}
