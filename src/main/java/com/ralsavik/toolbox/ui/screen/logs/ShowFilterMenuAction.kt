package com.ralsavik.toolbox.ui.screen.logs

import androidx.compose.runtime.MutableState

/**
 * Обработчик показа меню фильтра
 */
internal class ShowFilterMenuAction(
    private val showFilterMenu: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only sets the flag to true; it never closes the menu.
     */
    override fun invoke() {
        // Показываем меню фильтра
        showFilterMenu.value = true
    }
}
