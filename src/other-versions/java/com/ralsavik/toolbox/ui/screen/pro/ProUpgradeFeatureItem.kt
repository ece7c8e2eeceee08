/*
 * Renders the feature at index in items as a ProFeatureCard, and an out-of-range index throws.
 */
package com.ralsavik.toolbox.ui.screen.pro

import androidx.compose.runtime.Composable
import com.ralsavik.toolbox.domain.model.ProFeature

/**
 * Карточка функции PRO.
 */
@Composable
private fun ProUpgradeFeatureItem(
    items: List<ProFeature>,
    index: Int
) {
    ProFeatureCard(items[index])
}
