/*
 * Builds top bar row content that shows SortMenu with the current sort from state and an
 * AppsScreenSortSetter built on the view model.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun SortMenuTopBarContent(
    viewModel: AppsViewModel,
    state: State<AppsUiState>,
): @Composable RowScope.() -> Unit = {
    SortMenu(state.value.sort, AppsScreenSortSetter(viewModel))
}
