package com.ralsavik.toolbox.ui.screen.home

/**
 * Empty default action.
 */
internal object NavigateToDnsTestNoOp : () -> Unit {
    /**
     * As an object, one shared instance serves wherever this default is used.
     */
    override fun invoke() { /* no-op */ }
}
