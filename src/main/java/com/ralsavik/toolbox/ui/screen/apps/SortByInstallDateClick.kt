/*
 * Forwards whatever AppSort it receives to onSelect, then sets expanded to false, in that order.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

internal class SortByInstallDateClick(
    private val onSelect: (AppSort) -> Unit,
    private val expanded: MutableState<Boolean>,
) : (AppSort) -> Unit {
    override fun invoke(it: AppSort) {
        onSelect(it)
        expanded.value = false
    }
}
