/*
 * Binds the start section to the view model: the running flag, progress and progress text come
 * from the UI state, and the start action calls startTest.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Start Test Item
 */
@Composable
internal fun LazyItemScope.StartTestItem(
    viewModel: DnsTestViewModel,
    uiState: State<DnsTestUiState>
) {
    StartTestSection(
        uiState.value.isRunning,
        uiState.value.progress,
        uiState.value.progressText,
        viewModel::startTest
    )
}
