/*
 * Forwards each invocation to the wrapped selection callback and adds no logic of its own.
 */
package com.ralsavik.toolbox.ui.screen.apps

class AppCardClickLambda(private val onSelect: () -> Unit) : () -> Unit {
    override fun invoke() {
        onSelect()
    }
}
