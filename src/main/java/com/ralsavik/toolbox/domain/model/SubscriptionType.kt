/*
 * Subscription tiers: a free tier and monthly, yearly and lifetime options.
 */
package com.ralsavik.toolbox.domain.model

enum class SubscriptionType {
    FREE,
    MONTHLY,
    YEARLY,
    LIFETIME
}
