/*
 * Binds one app to a no-argument callback that passes its package name to the trackers handler.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal class OpenTrackersAction(
    private val onOpenTrackers: (String) -> Unit,
    private val app: InstalledApp,
) : () -> Unit {
    override operator fun invoke() {
        onOpenTrackers(app.packageName)
    }
}
