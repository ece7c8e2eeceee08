/*
 * Adapts the selection callback to a Boolean handler and ignores the passed value.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppCardSwitchLambda(private val onSelect: () -> Unit) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onSelect()
    }
}
