package com.ralsavik.toolbox.ui.screen.dashboard

/**
 * Stands in for a () -> Unit callback that must do nothing.
 */
internal object DashboardScreenNoOp6 : () -> Unit {
    override fun invoke() = Unit
}
