/*
 * Exposes two boolean preferences from PreferencesRepository as StateFlows for the settings screen
 * and writes changes back through it.
 */
package com.ralsavik.toolbox.ui.screen.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.preferences.PreferencesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for Settings screen.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {

    /**
     * Reads false until the repository emits; collection stops 5000 ms after the last subscriber
     * leaves, so brief configuration changes keep it running.
     */
    val autoCleanCache: StateFlow<Boolean> = preferencesRepository.autoCleanCache.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )
    
    val showSystemApps: StateFlow<Boolean> = preferencesRepository.showSystemApps.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    /**
     * Returns at once; the write runs in viewModelScope, and the new value shows up only once the
     * repository flow emits it.
     */
    fun setAutoCleanCache(enabled: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setAutoCleanCache(enabled)
        }
    }
    
    fun setShowSystemApps(show: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setShowSystemApps(show)
        }
    }
}
