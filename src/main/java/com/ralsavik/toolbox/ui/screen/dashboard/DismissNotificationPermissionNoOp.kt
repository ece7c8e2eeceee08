/*
 * Singleton dismiss-permission callback whose invoke does nothing and returns Unit.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object DismissNotificationPermissionNoOp : () -> Unit {
    override fun invoke() = Unit
}
