/*
 * A Hilt-provided view model with an empty injected constructor and no members.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SecurityCenterViewModel @Inject constructor() : ViewModel()
