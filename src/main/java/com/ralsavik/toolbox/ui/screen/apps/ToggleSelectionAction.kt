/*
 * Binds one app to a no-argument callback that calls toggleSelection on the view model with its
 * package name.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal class ToggleSelectionAction(
    private val viewModel: AppsViewModel,
    private val app: InstalledApp,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.toggleSelection(app.packageName)
    }
}
