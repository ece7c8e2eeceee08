/*
 * Singleton open-apps callback; invoking it does nothing and returns Unit.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object OpenAppsNoOp : () -> Unit {
    override fun invoke() = Unit
}
