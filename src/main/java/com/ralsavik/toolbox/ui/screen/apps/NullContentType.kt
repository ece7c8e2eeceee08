/*
 * Gives every app a null content type, so all rows count as one type.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal object NullContentType : (InstalledApp) -> Nothing? {
    override operator fun invoke(app: InstalledApp): Nothing? = null
}
