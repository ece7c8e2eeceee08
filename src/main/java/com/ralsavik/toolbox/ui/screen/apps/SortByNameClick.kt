/*
 * Passes the given sort unchanged to onSelect, then collapses by setting expanded to false.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.runtime.MutableState

internal class SortByNameClick(
    private val onSelect: (AppSort) -> Unit,
    private val expanded: MutableState<Boolean>,
) : (AppSort) -> Unit {
    override fun invoke(sort: AppSort) {
        onSelect(sort)
        expanded.value = false
    }
}
