/*
 * Wraps a per-feature key function so callers pass an index, and an out-of-range index throws.
 */
package com.ralsavik.toolbox.ui.screen.pro

import com.ralsavik.toolbox.domain.model.ProFeature

private class ProUpgradeItemKey(
    private val key: (ProFeature) -> Any,
    private val items: List<ProFeature>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
