/*
 * Maps a list index to an item key by applying key to items[i].
 */
package com.ralsavik.toolbox.ui.screen.analytics

internal class AnalyticsScreenRecentItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
