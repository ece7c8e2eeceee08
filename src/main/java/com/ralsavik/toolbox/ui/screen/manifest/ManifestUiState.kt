/*
 * Immutable snapshot of the manifest screen: loading flag, text, package, error.
 */
package com.ralsavik.toolbox.ui.screen.manifest

data class ManifestUiState(
    val isLoading: Boolean = false,
    val manifest: String = "",
    val packageName: String = "",
    val error: String? = null,
)
