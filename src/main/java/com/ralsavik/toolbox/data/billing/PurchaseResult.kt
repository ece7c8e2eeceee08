package com.ralsavik.toolbox.data.billing

/**
 * Sealed, so a when over results must handle every case.
 */
sealed class PurchaseResult {
    object Success : PurchaseResult()
    object Cancelled : PurchaseResult()
    data class Error(val message: String) : PurchaseResult()

    /**
     * Returned when authorization is required before the purchase can proceed.
     */
    object NeedAuthorization : PurchaseResult()
}
