/*
 * Adapts ThemeViewModel.cycleTheme into a no-argument callback for the nav host's theme toggle.
 */
package com.ralsavik.toolbox.ui

import com.ralsavik.toolbox.ui.theme.ThemeViewModel

internal class RalsavikNavHostCycleTheme(
    private val themeViewModel: ThemeViewModel,
) : () -> Unit {
    override fun invoke() {
        themeViewModel.cycleTheme()
    }
}
