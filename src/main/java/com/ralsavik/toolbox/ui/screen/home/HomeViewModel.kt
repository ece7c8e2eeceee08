package com.ralsavik.toolbox.ui.screen.home

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Provides the Pro/Free state for the home screen.
 */
@HiltViewModel
class HomeViewModel @Inject constructor() : ViewModel() {
    // The user is always treated as Pro.
    private val _isProUser = MutableStateFlow(true)
    /**
     * Read-only view of the flow. Nothing here ever writes to it, so it stays true for the
     * ViewModel's lifetime.
     */
    val isProUser: StateFlow<Boolean> = _isProUser.asStateFlow()
}
