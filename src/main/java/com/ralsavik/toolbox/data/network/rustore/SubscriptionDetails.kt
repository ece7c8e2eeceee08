/*
 * Holds one subscription's details as a value object, with generated equality, hashing and copy
 * from being a data class.
 */
package com.ralsavik.toolbox.data.network.rustore

/**
 * Every property is nullable, so readers must handle any missing field, and the millisecond times
 * and micros price are strings that need parsing before arithmetic or comparison.
 */
data class SubscriptionDetails(
    val startTimeMillis: String?,
    val expiryTimeMillis: String?,
    val autoRenewing: Boolean?,
    val developerPayload: String?,
    val priceCurrencyCode: String?,
    val priceAmountMicros: String?,
    val countryCode: String?,
    val paymentState: Int?,
    val cancelReason: Int?,
    val userCancellationTimeMillis: String?,
    val orderId: String?,
    val acknowledgementState: Int?,
    val externalAccountId: String?,
    val kind: String?,
    val purchaseType: Int?,
    val introductoryPriceInfo: IntroductoryPriceInfo?,
    val promoPriceInfo: PromoPriceInfo?
)
