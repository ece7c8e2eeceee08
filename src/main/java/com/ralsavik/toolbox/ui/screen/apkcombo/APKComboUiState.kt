package com.ralsavik.toolbox.ui.screen.apkcombo

/**
 * APKCombo Screen State
 */
data class APKComboUiState(
	val currentUrl: String = "https://apkcombo.com/ru/",
	val searchQuery: String = "",
	val isLoading: Boolean = false,
	// Counts URL requests, so asking for the same URL again still loads it.
	val loadRequest: Int = 0
)
