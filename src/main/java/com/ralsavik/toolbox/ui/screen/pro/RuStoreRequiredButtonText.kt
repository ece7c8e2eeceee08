/*
 * Picks the RuStore prompt's button label from the state: install for NotInstalled, sign in for
 * NotAuthorized, and a plain OK for any other state.
 */
package com.ralsavik.toolbox.ui.screen.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Текст на кнопке RuStore.
 */
@Composable
private fun RowScope.RuStoreRequiredButtonText(ruStoreState: RuStoreState) {
    Text(
        when (ruStoreState) {
            is RuStoreState.NotInstalled -> "Установить RuStore"
            is RuStoreState.NotAuthorized -> "Авторизоваться"
            else -> "OK"
        }
    )
}
