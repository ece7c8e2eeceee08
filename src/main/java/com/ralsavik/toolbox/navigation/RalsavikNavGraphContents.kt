/*
 * Exposes the logs destination's composable content through one object, pointing at
 * LogsDestinationContent, which shows LogsScreen.
 */
package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object RalsavikNavGraphContents {
	val logsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
		LogsDestinationContent
}
