/*
 * Shows each emitted string as a long-duration snackbar.
 */
package com.ralsavik.toolbox.ui.screen.apps

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

class AppsScreenSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
) : FlowCollector<String> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or its action is taken, so collection
     * waits before showing the next message.
     */
    override suspend fun emit(value: String) {
        snackbarHostState.showSnackbar(value, duration = SnackbarDuration.Long)
    }
}
