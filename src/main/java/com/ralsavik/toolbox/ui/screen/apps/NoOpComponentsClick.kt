/*
 * A singleton String handler that ignores its argument and does nothing.
 */
package com.ralsavik.toolbox.ui.screen.apps

object NoOpComponentsClick : (String) -> Unit {
    override fun invoke(p1: String) {}
}
