/*
 * Decides whether premium access is on by merging a locally stored DataStore flag with the live
 * premium state from RuStoreBillingManager. proStatusFlow combines the two sources, so either one
 * alone makes the status active. The init, refresh and purchase methods ask billing for its state
 * and write the outcome back through activatePro or deactivatePro. That stored flag then feeds
 * back into proStatusFlow. initializeBilling starts the billing manager before collecting its
 * premium state.
 */
package com.ralsavik.toolbox.data.billing

import android.app.Activity
import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.ralsavik.toolbox.domain.model.ProFeature
import com.ralsavik.toolbox.domain.model.ProStatus
import com.ralsavik.toolbox.domain.model.SubscriptionType
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ProRepository(private val context: Context) {
    
    companion object {
        private val KEY_IS_PRO_ACTIVE = booleanPreferencesKey("is_pro_active")
        private val KEY_SUBSCRIPTION_TYPE = stringPreferencesKey("subscription_type")
        private val KEY_EXPIRY_DATE = longPreferencesKey("expiry_date")
        private val KEY_PURCHASE_ID = stringPreferencesKey("purchase_id")
    }
    
    /**
     * Emits a new ProStatus whenever either the preferences or the billing flag changes. For
     * example, billing false with a stored true still gives an active MONTHLY status with every
     * ProFeature.
     */
    val proStatusFlow: Flow<ProStatus> = combine(
        getProDataStore(context).data,
        RuStoreBillingManager.isPremiumActive
    ) { preferences, billingActive ->
        val localActive = preferences[KEY_IS_PRO_ACTIVE] ?: false
        // A missing stored flag counts as false, so on an empty DataStore only billing can turn
        // the status active.
        val isActive = billingActive || localActive
        
        ProStatus(
            isActive = isActive,
            subscriptionType = if (isActive) SubscriptionType.MONTHLY else SubscriptionType.FREE,
            expiryDate = preferences[KEY_EXPIRY_DATE],
            availableFeatures = if (isActive) ProFeature.values().toSet() else emptySet()
        )
    }
    
    suspend fun isProUser(): Boolean {
        // first() suspends until both combined sources have emitted once. If that snapshot is
        // inactive, billing is then queried directly.
        val status = proStatusFlow.first()
        return status.isActive || RuStoreBillingManager.hasPremiumSubscription()
    }
    
    fun initializeBilling() {
        RuStoreBillingManager.initialize(context)
        
        CoroutineScope(Dispatchers.IO).launch {
            // Only true emissions write anything, so this collector can grant access but never
            // revoke it.
            RuStoreBillingManager.isPremiumActive.collect { isActive ->
                if (isActive) {
                    activatePro(SubscriptionType.MONTHLY)
                }
            }
        }
    }
    
    suspend fun initializeProStatus() {
        if (RuStoreBillingManager.hasPremiumSubscription()) {
            activatePro(SubscriptionType.MONTHLY)
        }
    }
    
    suspend fun refreshProStatus() {
        val billingAvailable = RuStoreBillingManager.billingAvailable.value
        // When billing is unavailable nothing is written, and the stored flag keeps its last
        // value.
        if (billingAvailable) {
            // Purchases are loaded before the subscription check that follows.
            RuStoreBillingManager.loadPurchasesAndSync()
            
            if (RuStoreBillingManager.hasPremiumSubscription()) {
                activatePro(SubscriptionType.MONTHLY)
            } else {
                deactivatePro()
            }
        }
    }
    
    suspend fun purchaseSubscription(
        activity: Activity
    ): PurchaseResult = suspendCoroutine { continuation ->
        RuStoreBillingManager.purchaseProduct(
            activity = activity,
            productId = "toolbox_subscription",
            onSuccess = {
                CoroutineScope(Dispatchers.IO).launch {
                    // The storage write runs in its own coroutine, so the caller is resumed with
                    // Success without waiting for it.
                    activatePro(SubscriptionType.MONTHLY)
                }
                continuation.resume(PurchaseResult.Success)
            },
            onError = { error ->
                val result = when {
                    // Errors are classified by case-insensitive substring matches on the message.
                    // A null message fails both checks and becomes Error with the default text.
                    error.message?.contains("авторизация", ignoreCase = true) == true -> 
                        PurchaseResult.NeedAuthorization
                    error.message?.contains("отменена", ignoreCase = true) == true ->
                        PurchaseResult.Cancelled
                    else -> PurchaseResult.Error(error.message ?: "Неизвестная ошибка")
                }
                continuation.resume(result)
            }
        )
    }
    
    fun openRuStoreForAuthorization() {
        RuStoreBillingManager.openRuStoreForAuthorization(context)
    }
    
    private suspend fun activatePro(subscriptionType: SubscriptionType, expiryDate: Long? = null) {
        getProDataStore(context).edit { preferences ->
            preferences[KEY_IS_PRO_ACTIVE] = true
            preferences[KEY_SUBSCRIPTION_TYPE] = subscriptionType.name
            // A null expiry leaves any previously stored expiry in place rather than clearing it.
            expiryDate?.let { preferences[KEY_EXPIRY_DATE] = it }
        }
    }
    
    private suspend fun deactivatePro() {
        getProDataStore(context).edit { preferences ->
            preferences[KEY_IS_PRO_ACTIVE] = false
            preferences[KEY_SUBSCRIPTION_TYPE] = "FREE"
            // Expiry and purchase id are removed, so a later activation without an expiry shows no
            // leftover date.
            preferences.remove(KEY_EXPIRY_DATE)
            preferences.remove(KEY_PURCHASE_ID)
        }
    }
    
    /**
     * The feature argument is not consulted, and any premium user passes. This matches
     * proStatusFlow granting the full feature set when active.
     */
    suspend fun hasFeature(feature: ProFeature): Boolean {
        return isProUser()
    }
}
