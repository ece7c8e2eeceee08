package com.ralsavik.toolbox.ui.screen.security

import androidx.lifecycle.ViewModel
import javax.inject.Inject

/**
 * It has no constructor dependencies and no body, so it holds no screen state.
 */
class SecurityCenterViewModel @Inject constructor() : ViewModel()
