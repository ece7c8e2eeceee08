package com.ralsavik.toolbox.ui.screen.dashboard

/**
 * One instance for the whole process, so references always compare equal.
 */
internal object DashboardScreenNoOp5 : () -> Unit {
    override fun invoke() = Unit
}
