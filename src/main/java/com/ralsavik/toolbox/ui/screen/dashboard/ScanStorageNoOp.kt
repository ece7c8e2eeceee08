/*
 * Singleton scan-storage callback; every use shares this one do-nothing instance.
 */
package com.ralsavik.toolbox.ui.screen.dashboard

internal object ScanStorageNoOp : () -> Unit {
    override fun invoke() = Unit
}
