/*
 * Wraps a per-feature content-type function so callers can pass a list index instead.
 */
package com.ralsavik.toolbox.ui.screen.pro

import com.ralsavik.toolbox.domain.model.ProFeature

private class ProUpgradeItemContentType(
    private val contentType: (ProFeature) -> Any?,
    private val items: List<ProFeature>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
