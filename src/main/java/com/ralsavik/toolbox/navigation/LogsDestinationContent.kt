package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ralsavik.toolbox.ui.screen.logs.LogsScreen

// Content of the logs destination in the navigation graph.
internal val LogsDestinationContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
	LogsScreen()
}
