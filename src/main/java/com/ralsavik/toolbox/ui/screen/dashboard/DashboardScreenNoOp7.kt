package com.ralsavik.toolbox.ui.screen.dashboard

/**
 * Calls complete at once with Unit and change no state.
 */
internal object DashboardScreenNoOp7 : () -> Unit {
    override fun invoke() = Unit
}
