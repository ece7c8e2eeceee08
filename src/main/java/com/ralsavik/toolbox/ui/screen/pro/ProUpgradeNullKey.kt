/*
 * Feature-to-value function that ignores its argument and always yields null.
 */
package com.ralsavik.toolbox.ui.screen.pro

import com.ralsavik.toolbox.domain.model.ProFeature

private object ProUpgradeNullKey : (ProFeature) -> Any? {
    override fun invoke(item: ProFeature): Any? = null
}
