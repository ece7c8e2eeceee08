/*
 * Maps a list index to a key by applying the given function to the app at that index.
 */
package com.ralsavik.toolbox.ui.screen.apps

import com.ralsavik.toolbox.domain.model.InstalledApp

internal class ItemKeySelector(
    private val key: (InstalledApp) -> Any,
    private val items: List<InstalledApp>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
