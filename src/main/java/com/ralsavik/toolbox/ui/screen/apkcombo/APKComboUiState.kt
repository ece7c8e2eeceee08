package com.ralsavik.toolbox.ui.screen.apkcombo

/**
 * APKCombo Screen State
 */
data class APKComboUiState(
	val currentUrl: String = "https://apkcombo.com/ru/",
	val searchQuery: String = "",
	val isLoading: Boolean = false
)
