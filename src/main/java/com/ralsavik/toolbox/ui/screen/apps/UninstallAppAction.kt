/*
 * Binds one app to a no-argument callback that calls uninstallApp on the view model with that
 * app's package name.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal class UninstallAppAction(
    private val viewModel: AppsViewModel,
    private val app: InstalledApp,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.uninstallApp(app.packageName)
    }
}
