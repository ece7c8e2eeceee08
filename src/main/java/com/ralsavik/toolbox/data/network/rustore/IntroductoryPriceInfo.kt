/*
 * Holds nullable introductory price fields as strings: currency code, amount in micros, period and
 * cycle count.
 */
package com.ralsavik.toolbox.data.network.rustore

data class IntroductoryPriceInfo(
    val introductoryPriceCurrencyCode: String?,
    val introductoryPriceAmountMicros: String?,
    val introductoryPricePeriod: String?,
    val introductoryPriceCycles: String?
)
