package com.ralsavik.toolbox.ui.screen.logs

/**
 * Пустое действие (NoOp)
 */
internal object NoOpAction : () -> Unit {
    /**
     * Shared placeholder for places that need a callback but no action.
     */
    override fun invoke() {
        // Пусто
    }
}
