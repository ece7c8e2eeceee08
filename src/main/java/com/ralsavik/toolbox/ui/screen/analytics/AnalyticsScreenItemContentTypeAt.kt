/*
 * Turns a per-item content-type function into a per-index one by applying it to items[i].
 */
package com.ralsavik.toolbox.ui.screen.analytics

internal class AnalyticsScreenItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
