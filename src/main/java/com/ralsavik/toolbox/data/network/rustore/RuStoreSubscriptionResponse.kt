/*
 * Wraps a SubscriptionDetails body with a status code, message and timestamp, all nullable.
 */
package com.ralsavik.toolbox.data.network.rustore

data class RuStoreSubscriptionResponse(
    val code: String?,
    val message: String?,
    val body: SubscriptionDetails?,
    val timestamp: String?
)
