/*
 * Uses an app's package name as its lazy list item key.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal object PackageNameSelector : (InstalledApp) -> Any {
    override operator fun invoke(app: InstalledApp): Any = app.packageName
}
