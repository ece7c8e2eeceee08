package com.ralsavik.toolbox.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralsavik.toolbox.ui.screen.security.SecurityCenterScreen

/**
 * The destination's back-stack entry is the view-model store owner of its content; its optional
 * hash argument (null for plain "security_center") seeds the VirusTotal card.
 */
@Composable
internal fun SecurityCenterContent(
    navController: NavHostController
) {
    val entry = LocalViewModelStoreOwner.current as? NavBackStackEntry
    SecurityCenterScreen(
        initialHash = entry?.arguments?.getString("hash"),
        onNavigateBack = { navController.navigateUp() }
    )
}
