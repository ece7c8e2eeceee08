package com.ralsavik.toolbox.ui.theme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.preferences.UserPreferences
import com.ralsavik.toolbox.domain.model.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the theme mode kept in DataStore; SYSTEM until the stored value is read.
 */
@HiltViewModel
class ThemeViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    val themeMode: StateFlow<ThemeMode> = userPreferences.themeModeFlow.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = ThemeMode.SYSTEM
    )

    /**
     * Stores the next mode (LIGHT, DARK, SYSTEM, then LIGHT again); the flow above then emits it.
     */
    fun cycleTheme() {
        viewModelScope.launch {
            userPreferences.setThemeMode(themeMode.value.next())
        }
    }
}
