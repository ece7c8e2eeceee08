package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Back-navigation slot content: a single icon button that calls onNavigateBack when tapped.
 */
private class NavigationIconContent(
    private val onNavigateBack: () -> Unit,
) : Function2<Composer, Int, Unit> {
    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int
    ) = IconButton(onClick = onNavigateBack, content = ComposableSingletonsSecurityCenterScreenKt.lambda_2)
}
