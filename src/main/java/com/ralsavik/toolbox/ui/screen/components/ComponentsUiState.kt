/*
 * Immutable snapshot of the components screen, defaulting to idle with nothing loaded.
 */
package com.ralsavik.toolbox.ui.screen.components

import com.ralsavik.toolbox.domain.model.AppComponents

data class ComponentsUiState(
    val isLoading: Boolean = false,
    val components: AppComponents? = null,
    val packageName: String = "",
    val error: String? = null
)
