/*
 * Subscription state in which a feature counts only when isActive is true and the feature is in
 * enabledFeatures.
 */
package com.ralsavik.toolbox.domain.model

data class ProStatus(
    val isActive: Boolean = false,
    val subscriptionType: SubscriptionType = SubscriptionType.FREE,
    val expiryDate: Long? = null,
    val enabledFeatures: Set<ProFeature> = emptySet()
) {
    /**
     * Returns false for a listed feature whenever isActive is false; expiryDate is not consulted.
     */
    fun hasFeature(feature: ProFeature): Boolean {
        return isActive && enabledFeatures.contains(feature)
    }
    
    /**
     * Depends only on subscriptionType and ignores isActive and expiryDate.
     */
    fun isLifetime(): Boolean {
        return subscriptionType == SubscriptionType.LIFETIME
    }
}
