/*
 * Keeps dashboard UI state in one StateFlow, which two init collectors and the public actions
 * update by copying the current value. Each emission of the installed apps list is turned into a
 * storage suggestion. The instructor flag mirrors the stored preference. A direct install checks
 * the typed URL before starting a download coroutine, and every path reports its outcome as a
 * DirectInstallMessage.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.download.ApkDownloadManager
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.data.storage.StorageInsightsAnalyzer
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Держит состояние стартового экрана: подсказку по установленным приложениям,
 * установку APK по прямой ссылке и показ инструктора.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    observeInstalledApps: ObserveInstalledAppsUseCase,
    private val storageAnalyzer: StorageInsightsAnalyzer,
    private val downloadManager: ApkDownloadManager,
    private val preferences: UserPreferences,
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardUiState())
    val state: StateFlow<DashboardUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Recomputes the suggestion on each emission of the apps list; the collector runs
            // until viewModelScope is cancelled.
            observeInstalledApps().collect { apps ->
                _state.value = _state.value.copy(
                    storageSuggestion = storageAnalyzer.buildSuggestion(apps),
                )
            }
        }

        viewModelScope.launch {
            preferences.instructorFlow.collect { shown ->
                _state.value = _state.value.copy(showInstructor = shown)
            }
        }
    }

    /**
     * Editing the URL clears any earlier message, so an old result is not shown next to new text.
     */
    fun onDirectUrlChange(value: String) {
        _state.value = _state.value.copy(
            directInstallUrl = value,
            directInstallMessage = null,
        )
    }

    fun installFromUrl() {
        // Trimmed so input of only spaces, such as "  ", gives Empty rather than Invalid.
        val url = _state.value.directInstallUrl.trim()
        if (url.isEmpty()) {
            _state.value = _state.value.copy(
                directInstallMessage = DirectInstallMessage.Empty,
            )
            return
        }

        // Both checks must pass: "example.com" can match the pattern but lacks the http prefix, so
        // it is reported as Invalid.
        if (!Patterns.WEB_URL.matcher(url).matches() || !url.startsWith("http")) {
            _state.value = _state.value.copy(
                directInstallMessage = DirectInstallMessage.Invalid,
            )
            return
        }

        viewModelScope.launch {
            _state.value = _state.value.copy(
                isDirectInstallInProgress = true,
                directInstallMessage = null,
            )
            // Any exception from enqueue becomes an Error carrying its localized text or a
            // fallback string; the progress flag is cleared on both paths.
            runCatching {
                downloadManager.enqueue(
                    url,
                    null,
                    null,
                    "application/vnd.android.package-archive",
                )
            }.onSuccess {
                _state.value = _state.value.copy(
                    isDirectInstallInProgress = false,
                    directInstallMessage = DirectInstallMessage.Success,
                    directInstallUrl = "",
                )
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    isDirectInstallInProgress = false,
                    directInstallMessage = DirectInstallMessage.Error(
                        error.localizedMessage ?: "Ошибка загрузки",
                    ),
                )
            }
        }
    }

    fun dismissInstructor() {
        // showInstructor is never set here; it changes only when instructorFlow emits.
        if (!_state.value.showInstructor) {
            return
        }
        viewModelScope.launch {
            preferences.markInstructorSeen()
        }
    }

    /**
     * Result shown for the direct install field; null in state means no message.
     */
    sealed class DirectInstallMessage {
        data object Empty : DirectInstallMessage()
        data object Invalid : DirectInstallMessage()
        data object Success : DirectInstallMessage()
        data class Error(val reason: String) : DirectInstallMessage()
    }
}
