/*
 * Turns a per-app content type function into the index-based form lazy lists take, reading from
 * the given list.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal class ItemContentTypeSelector(
    private val contentType: (InstalledApp) -> Any?,
    private val items: List<InstalledApp>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
