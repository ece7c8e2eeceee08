/*
 * Singleton open-web-sources callback; every use shares this one do-nothing instance.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object OpenWebSourcesNoOp : () -> Unit {
    override fun invoke() = Unit
}
