/*
 * Drives the APKCombo browser screen through one state flow holding the URL to load, the search
 * text and a load counter. Each navigation call sets the URL and bumps the counter, so asking for
 * the same URL again still triggers a load. Search trims and URL-encodes the query before
 * appending it to the search URL.
 */
package com.ralsavik.toolbox.ui.screen.apkcombo

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * APKCombo ViewModel
 * APK browsing functionality
 */
@HiltViewModel
class APKComboViewModel @Inject constructor() : ViewModel() {

	private val _uiState = MutableStateFlow(APKComboUiState())
	val uiState: StateFlow<APKComboUiState> = _uiState.asStateFlow()

	private val _events = MutableSharedFlow<APKComboEvent>(extraBufferCapacity = 1)
	val events: SharedFlow<APKComboEvent> = _events.asSharedFlow()

	companion object {
		const val APKCOMBO_HOME = "https://apkcombo.com/ru/"
		const val APKCOMBO_SEARCH_URL = "https://apkcombo.com/ru/search/"
	}

	fun updateSearchQuery(query: String) {
		_uiState.update { it.copy(searchQuery = query) }
	}

	fun search() {
		// If the query is blank after trimming, the state stays untouched, so no load is
		// requested.
		val query = _uiState.value.searchQuery.trim()
		if (query.isNotBlank()) {
			// Uses form encoding, so "vlc player" becomes vlc+player in the URL.
			val encodedQuery = URLEncoder.encode(query, StandardCharsets.UTF_8.toString())
			val url = "$APKCOMBO_SEARCH_URL$encodedQuery"
			_uiState.update { it.copy(currentUrl = url, loadRequest = it.loadRequest + 1) }
		}
	}

	fun navigateToUrl(url: String) {
		_uiState.update { it.copy(currentUrl = url, loadRequest = it.loadRequest + 1) }
	}

	fun goHome() {
		// Also clears the search text, unlike navigateToUrl.
		_uiState.update { it.copy(currentUrl = APKCOMBO_HOME, searchQuery = "", loadRequest = it.loadRequest + 1) }
	}
}
