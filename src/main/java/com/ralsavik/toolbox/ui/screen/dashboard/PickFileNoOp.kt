/*
 * Singleton pick-file callback whose invoke does nothing and returns Unit.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object PickFileNoOp : () -> Unit {
    override fun invoke() = Unit
}
