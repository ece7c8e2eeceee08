/*
 * Shows the given RuStore state through RuStoreStatusCard, passing it unchanged.
 */
package com.ralsavik.toolbox.ui.screen.pro

import androidx.compose.runtime.Composable

/**
 * Статус RuStore.
 */
@Composable
private fun ProUpgradeRuStoreStatusItem(
    ruStoreState: RuStoreState
) {
    RuStoreStatusCard(ruStoreState)
}
