package com.ralsavik.toolbox.ui.screen.dashboard

/**
 * Invoking it has no effect and returns Unit, whatever the caller expects.
 */
internal object DashboardScreenNoOp3 : () -> Unit {
    override fun invoke() = Unit
}
