package com.ralsavik.toolbox.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object ComposableSingletonsRalsavikNavGraphKt {
	/**
	 * Delegates to the top-level logs lambda, so both names share one instance.
	 */
	val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
		ComposableSingletonsRalsavikNavGraphKt1
}
