/*
 * Singleton request-permission callback; invoking it does nothing and returns Unit.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object RequestNotificationPermissionNoOp : () -> Unit {
    override fun invoke() = Unit
}
