/*
 * Closed set of purchase flow states: Success and Error carry a message, and the other four are
 * data-free singletons.
 */
package com.ralsavik.toolbox.ui.screen.pro

sealed class PurchaseState {
    object Idle : PurchaseState()

    object Processing : PurchaseState()

    data class Success(val message: String) : PurchaseState()

    data class Error(val message: String) : PurchaseState()

    object NeedAuthorization : PurchaseState()

    object Cancelled : PurchaseState()
}
