/*
 * Wraps the RuStore pay SDK to decide and remember whether the user holds the monthly subscription
 * product. initialize reads the cached token and expiry from SharedPreferences, then asks the SDK
 * whether purchases are possible; only after that succeeds does loadPurchases fetch owned
 * purchases and save or clear the cache. Every save or clear also updates the premium flow and
 * stamps the check time that loadPurchasesAndSync uses for its twelve-hour refresh window.
 * purchaseProduct runs device and store checks, then an authorization lookup, then
 * proceedWithPurchase.
 */
package com.ralsavik.toolbox.data.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import com.ralsavik.toolbox.data.network.rustore.RuStoreAuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.PreferredPurchaseType
import ru.rustore.sdk.pay.model.Product
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.Quantity
import ru.rustore.sdk.pay.model.SdkTheme
import ru.rustore.sdk.pay.model.SubscriptionPurchase
import ru.rustore.sdk.pay.model.SubscriptionPurchaseStatus
import timber.log.Timber

/**
 * Process-wide singleton: every flow and cached field is shared by all callers. initialize must
 * run before purchases can be saved for later launches, since prefs stays null until then and
 * saves change only the in-memory fields.
 */
object RuStoreBillingManager {

    private const val TAG = "RuStoreBilling"

    /**
     * A getter rather than a stored value, so each access asks RuStorePayClient.getInstance()
     * again instead of holding a reference.
     */
    private val getPayClient: RuStorePayClient
        get() = RuStorePayClient.getInstance()

    const val PRODUCT_PRO_MONTHLY = "toolbox_subscription"

    /**
     * Each private MutableStateFlow is exposed as a read-only StateFlow, so only this object
     * changes the values, and collectors get the latest value at once.
     */
    private val _isInitialized = MutableStateFlow(false)
    val isInitialized: StateFlow<Boolean> = _isInitialized

    private val _billingAvailable = MutableStateFlow(false)
    val billingAvailable: StateFlow<Boolean> = _billingAvailable

    private val _isPremiumActive = MutableStateFlow(false)
    val isPremiumActive: StateFlow<Boolean> = _isPremiumActive

    private val _isUserAuthorized = MutableStateFlow(false)
    val isUserAuthorized: StateFlow<Boolean> = _isUserAuthorized

    /**
     * Set only when checkUserAuthorization gets a non-empty token; later failures do not reset it.
     */
    private val _jweToken = MutableStateFlow<String?>(null)
    val jweToken: StateFlow<String?> = _jweToken

    private val _productInfo = MutableStateFlow<Product?>(null)
    val productInfo: StateFlow<Product?> = _productInfo

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others launched here; work runs
     * on Dispatchers.IO unless a launch says otherwise.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var appContext: Context? = null

    // Хранилище для времени окончания подписки
    private var lastPurchaseToken: String? = null
    /**
     * Expiry in epoch milliseconds; 0 means no expiration date was known, and the premium checks
     * treat that as never expiring.
     */
    private var lastPurchaseExpiry: Long = 0L
    /**
     * Stays 0 until a check is recorded, which makes shouldRefreshFromApi return true on first
     * use.
     */
    private var lastApiCheckTime: Long = 0L

    private var prefs: SharedPreferences? = null

    private const val PREFS_NAME = "rustore_billing_prefs"
    private const val KEY_SUBSCRIPTION_TOKEN = "subscription_token"
    private const val KEY_SUBSCRIPTION_EXPIRY = "subscription_expiry"
    private const val KEY_LAST_API_CHECK_TIME = "last_api_check_time"

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, twelve hours.
     */
    private const val SUBSCRIPTION_CACHE_TTL_MS = 12 * 60 * 60 * 1000L

    fun initialize(context: Context) {
        // The context is replaced on every call, even after initialization, and the application
        // context is kept rather than an Activity.
        appContext = context.applicationContext
        if (_isInitialized.value) {
            return
        }

        // Preferences are opened and read once, so the premium flag reflects the cached token and
        // expiry before any SDK answer arrives.
        if (prefs == null) {
            prefs = appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            loadSubscriptionFromPrefs()
        }

        // Marked initialized before the asynchronous SDK calls finish, so a second call stops at
        // the guard even if those calls later fail.
        _isInitialized.value = true
        loadProductInfo()
        // Availability success already triggers loadPurchases; checkSubscriptionOnStartup below
        // returns at once unless billingAvailable is already true when it runs.
        checkPurchaseAvailability()

        // ПРИНУДИТЕЛЬНАЯ ПРОВЕРКА ПРИ ЗАПУСКЕ
        checkSubscriptionOnStartup()
    }

    /**
     * Requests only the monthly product and keeps the first item returned; an empty list or a
     * failure leaves productInfo at its previous value.
     */
    private fun loadProductInfo() {
        getPayClient.productInteractor
            .getProducts(listOf(ProductId(PRODUCT_PRO_MONTHLY)))
            .addOnSuccessListener { products ->
                if (products.isNotEmpty()) {
                    _productInfo.value = products.first()
                }
            }
            .addOnFailureListener { error ->
            }
    }

    /**
     * Проверка: запущено ли приложение на эмуляторе
     */
    private fun isEmulator(): Boolean {
        // True when any single check matches; because && binds tighter than ||, the first clause
        // needs both BRAND and DEVICE to start with "generic".
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("google") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT == "google_sdk"
    }

    private fun checkPurchaseAvailability() {
        // On an emulator billing is marked unavailable and the SDK is never asked, so
        // loadPurchases will do nothing either.
        if (isEmulator()) {
            _billingAvailable.value = false
            return
        }

        isRuStoreInstalled(appContext!!)

        // A result that is neither Available nor Unavailable leaves billingAvailable unchanged.
        getPayClient.purchaseInteractor
            .getPurchaseAvailability()
            .addOnSuccessListener { availabilityResult ->
                if (availabilityResult is ru.rustore.sdk.pay.model.PurchaseAvailabilityResult.Available) {
                    _billingAvailable.value = true
                    // This is the only place that sets billingAvailable to true, so purchase
                    // loading starts here.
                    loadPurchases()
                } else if (availabilityResult is ru.rustore.sdk.pay.model.PurchaseAvailabilityResult.Unavailable) {
                    _billingAvailable.value = false
                }
            }
            .addOnFailureListener { error ->
                // Логируем ПОЛНУЮ ошибку
                Timber.e(error, "RuStoreBilling: ❌❌❌ КРИТИЧЕСКАЯ ОШИБКА getPurchaseAvailability")
                Timber.e("RuStoreBilling: Тип ошибки: ${error.javaClass.simpleName}")
                Timber.e("RuStoreBilling: Сообщение: ${error.message}")
                _billingAvailable.value = false
            }
    }

    internal fun loadPurchases() {
        if (!_billingAvailable.value) {
            return
        }
        getPayClient.purchaseInteractor
            .getPurchases()
            .addOnSuccessListener { purchases ->
                val subscriptions = purchases.filterIsInstance<SubscriptionPurchase>()
                // Only the monthly product counts, and a PAUSED subscription is treated the same
                // as ACTIVE.
                val activeSubscription = subscriptions.find { purchase ->
                    purchase.productId.value == PRODUCT_PRO_MONTHLY &&
                            (purchase.status == SubscriptionPurchaseStatus.ACTIVE ||
                                    purchase.status == SubscriptionPurchaseStatus.PAUSED)
                }

                if (activeSubscription != null) {
                    // A missing expiration date is stored as 0, which the premium checks later
                    // read as never expiring.
                    val expiryTime = activeSubscription.expirationDate?.time ?: 0L
                    saveSubscriptionToPrefs(activeSubscription.purchaseId.value, expiryTime)
                } else {
                    // When no matching subscription is found, the cache is cleared and premium is
                    // set false, even if a token was saved earlier.
                    clearSubscriptionPrefs()
                }
            }
            .addOnFailureListener { error ->
                // Логируем ПОЛНУЮ ошибку
                Timber.e(error, "RuStoreBilling: ❌❌❌ ОШИБКА getPurchases")
                // A failed query leaves the cached token, expiry and premium flag as they were.
                Timber.e("RuStoreBilling: Тип ошибки: ${error.javaClass.simpleName}")
                Timber.e("RuStoreBilling: Сообщение: ${error.message}")
                BillingLogger.e("Ошибка загрузки покупок: ${error.message}")
            }
    }

    /**
     * Refreshes only when the last recorded check is more than twelve hours old: after a check at
     * 09:00, a call at 20:00 does nothing and a call at 21:30 reloads.
     */
    fun loadPurchasesAndSync() {
        if (!_billingAvailable.value) {
            return
        }
        if (shouldRefreshFromApi()) {
            loadPurchases()
        }
    }

    /**
     * Ignores the refresh window and reloads at once whenever billing is available.
     */
    fun checkSubscriptionOnStartup() {
        if (!_billingAvailable.value) {
            return
        }
        loadPurchases()
    }

    fun handleDeeplink(intent: Intent?) {
        // A null intent does nothing; otherwise the intent goes to the SDK intent interactor with
        // the light theme.
        intent?.let {
            try {
                getPayClient.intentInteractor.proceedIntent(it, ru.rustore.sdk.pay.model.SdkTheme.LIGHT)
            } catch (e: Exception) {
            }
        }
    }

    fun checkUserAuthorization(
        onAuthorized: () -> Unit,
        onNotAuthorized: () -> Unit
    ) {

        // On an emulator no token is requested; the cached premium flag chooses the callback,
        // which runs synchronously on the calling thread.
        if (isEmulator()) {
            _isUserAuthorized.value = false
            if (_isPremiumActive.value) {
                onAuthorized()
            } else {
                onNotAuthorized()
            }
            return
        }

        scope.launch {
            try {
                // Runs in the IO scope; both callbacks are switched to Dispatchers.Main below, so
                // callers may update UI in them.
                val token = RuStoreAuthService.getJweToken()

                // A null or empty string counts as not authorized.
                if (!token.isNullOrEmpty()) {
                    _jweToken.value = token
                    _isUserAuthorized.value = true

                    withContext(Dispatchers.Main) {
                        onAuthorized()
                    }
                } else {
                    // Логируем причину
                    Timber.e("RuStoreBilling: ❌ JWE токен ПУСТОЙ или NULL")
                    val lastError = RuStoreAuthService.lastError
                    Timber.e("RuStoreBilling: Последняя ошибка AuthService: $lastError")
                    BillingLogger.e("❌ JWE токен пустой: $lastError")

                    _isUserAuthorized.value = false

                    withContext(Dispatchers.Main) {
                        onNotAuthorized()
                    }
                }
            } catch (e: Exception) {
                // Логируем ПОЛНУЮ ошибку
                Timber.e(e, "RuStoreBilling: ❌❌❌ ИСКЛЮЧЕНИЕ при получении JWE токена")
                Timber.e("RuStoreBilling: Тип: ${e.javaClass.simpleName}, Сообщение: ${e.message}")
                BillingLogger.e("💥 Ошибка авторизации: ${e.message}")

                // Any exception ends as not authorized, and the callback still runs on the main
                // thread.
                _isUserAuthorized.value = false

                withContext(Dispatchers.Main) {
                    onNotAuthorized()
                }
            }
        }
    }

    fun purchaseProduct(
        activity: Activity,
        productId: String,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Checks run in this order: emulator, then RuStore presence, then authorization. A failed
        // emulator or store check calls onFailure and stops.
        if (isEmulator()) {
            BillingLogger.e("❌ Эмулятор не поддерживается")
            onFailure(Exception("Покупки не поддерживаются на эмуляторе"))
            return
        }
        val context = activity
        val isInstalled = isRuStoreInstalled(context)
        if (!isInstalled) {
            BillingLogger.e("❌ RuStore не установлен")
            onFailure(Exception("Для совершения покупки установите приложение RuStore"))
            // onFailure is called before the download page opens.
            openRuStoreDownloadPage(context)
            return
        }

        // Покупка продолжается независимо от результата авторизации
        checkUserAuthorization(
            onAuthorized = {
                proceedWithPurchase(activity, productId, onSuccess, onFailure)
            },
            onNotAuthorized = {
                proceedWithPurchase(activity, productId, onSuccess, onFailure)
            }
        )
    }

    internal fun proceedWithPurchase(
        activity: Activity,
        productId: String,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // Owned purchases are fetched first so an existing subscription is not bought twice.
        getPayClient.purchaseInteractor
            .getPurchases()
            .addOnSuccessListener { purchases ->

                val subscriptions = purchases.filterIsInstance<SubscriptionPurchase>()
                val activeSub = subscriptions.find { purchase ->
                    purchase.productId.value == productId &&
                            (purchase.status == SubscriptionPurchaseStatus.ACTIVE ||
                                    purchase.status == SubscriptionPurchaseStatus.PAUSED)
                }

                // Only the monthly product can skip the purchase; for other product ids, a
                // matching purchase still leads to a new purchase.
                if (productId == PRODUCT_PRO_MONTHLY && activeSub != null) {

                    // Refreshes the cache from the purchase that was found and reports success
                    // without showing the payment sheet.
                    val expiry = activeSub.expirationDate?.time ?: 0L
                    saveSubscriptionToPrefs(activeSub.purchaseId.value, expiry)

                    onSuccess()
                    return@addOnSuccessListener
                }

                val productIdObj = ProductId(productId)
                val quantity = Quantity(1)

                val purchaseParams = ProductPurchaseParams(
                    productIdObj,
                    quantity,
                    null,
                    null,
                    null,
                    null
                )

                getPayClient.purchaseInteractor
                    .purchase(
                        purchaseParams,
                        PreferredPurchaseType.ONE_STEP,
                        ru.rustore.sdk.pay.model.SdkTheme.LIGHT
                    )
                    .addOnSuccessListener { paymentResult ->

                        val orderId = paymentResult.purchaseId.value

                        // Expiry set to now plus 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; it
                        // holds until loadPurchases replaces it with the store's date or clears
                        // it.
                        val simulatedExpiry = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000)
                        saveSubscriptionToPrefs(orderId, simulatedExpiry)

                        // The reload runs in the background while onSuccess fires right away, so
                        // callers already see premium set by the save above.
                        scope.launch(Dispatchers.IO) {
                            loadPurchases()
                        }
                        onSuccess()
                    }
                    .addOnFailureListener { error ->
                        Timber.e(error, "RuStoreBilling: ❌❌❌ ОШИБКА ПОКУПКИ")
                        Timber.e("RuStoreBilling: Тип: ${error.javaClass.simpleName}")
                        Timber.e("RuStoreBilling: Сообщение: ${error.message}")
                        BillingLogger.e("❌ Ошибка покупки: ${error.message}")
                        // The SDK error is rewrapped as a plain Exception carrying only its
                        // message, with fixed text when the message is null.
                        onFailure(Exception(error.message ?: "Ошибка оплаты"))
                    }
            }
            .addOnFailureListener { error ->
                Timber.e(error, "RuStoreBilling: ❌ Ошибка getPurchases()")
                Timber.e("RuStoreBilling: Тип: ${error.javaClass.simpleName}")
                Timber.e("RuStoreBilling: Сообщение: ${error.message}")
                BillingLogger.e("❌ Ошибка загрузки покупок: ${error.message}")

                // Если не удалось проверить подписку, но пользователь уже премиум - разрешаем
                if (productId == PRODUCT_PRO_MONTHLY && _isPremiumActive.value) {
                    onSuccess()
                } else {
                    // Other products, or no cached premium, report the lookup error to the caller.
                    onFailure(Exception(error.message ?: "Ошибка проверки подписки"))
                }
            }
    }

    private fun loadSubscriptionFromPrefs() {
        // Reads back the three values written by saveSubscriptionToPrefs; missing keys give null
        // and 0.
        lastPurchaseToken = prefs?.getString(KEY_SUBSCRIPTION_TOKEN, null)
        lastPurchaseExpiry = prefs?.getLong(KEY_SUBSCRIPTION_EXPIRY, 0L) ?: 0L
        lastApiCheckTime = prefs?.getLong(KEY_LAST_API_CHECK_TIME, 0L) ?: 0L

        // Synchronize premium status from prefs
        _isPremiumActive.value = lastPurchaseToken != null &&
                (lastPurchaseExpiry == 0L || System.currentTimeMillis() < lastPurchaseExpiry)
    }

    /**
     * Written asynchronously through apply(); premium is set true whatever expiryTime is, and
     * hasPremiumSubscription lowers it later once that time has passed.
     */
    private fun saveSubscriptionToPrefs(purchaseToken: String, expiryTime: Long) {
        prefs?.edit()?.apply {
            putString(KEY_SUBSCRIPTION_TOKEN, purchaseToken)
            putLong(KEY_SUBSCRIPTION_EXPIRY, expiryTime)
            putLong(KEY_LAST_API_CHECK_TIME, System.currentTimeMillis())
            apply()
        }
        lastPurchaseToken = purchaseToken
        lastPurchaseExpiry = expiryTime
        lastApiCheckTime = System.currentTimeMillis()
        _isPremiumActive.value = true
    }

    private fun clearSubscriptionPrefs() {
        prefs?.edit()?.apply {
            remove(KEY_SUBSCRIPTION_TOKEN)
            remove(KEY_SUBSCRIPTION_EXPIRY)
            // The check time is still recorded, so an empty result also starts a new twelve-hour
            // window.
            putLong(KEY_LAST_API_CHECK_TIME, System.currentTimeMillis())
            apply()
        }
        lastPurchaseToken = null
        lastPurchaseExpiry = 0L
        lastApiCheckTime = System.currentTimeMillis()
        _isPremiumActive.value = false
    }

    private fun shouldRefreshFromApi(): Boolean {
        val now = System.currentTimeMillis()
        // With lastApiCheckTime 0, the age equals the current epoch time, far above 43,200,000, so
        // the first call refreshes.
        val cacheAge = now - lastApiCheckTime

        return cacheAge > SUBSCRIPTION_CACHE_TTL_MS
    }

    /**
     * Recomputes the status from the cached fields instead of trusting the flow: a saved token
     * with expiry 0 counts as premium, and one whose expiry is before now does not.
     */
    fun hasPremiumSubscription(): Boolean {
        val currentTime = System.currentTimeMillis()

        val hasSubscription = lastPurchaseToken != null && (
                lastPurchaseExpiry == 0L || currentTime < lastPurchaseExpiry
                )
        // Writes the flow only when the value changes, which brings it back in line after an
        // expiry passes.
        if (_isPremiumActive.value != hasSubscription) {
            _isPremiumActive.value = hasSubscription
        }

        return hasSubscription
    }

    private fun isNetworkCurrentlyAvailable(): Boolean {
        return appContext?.let { isNetworkAvailable(it) } ?: true
    }

    /**
     * Returns false when the service, the active network or its capabilities are missing.
     * Otherwise it is true only if the active network reports internet capability, which is not
     * the same as a validated connection.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return false

        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isRuStoreInstalled(context: Context): Boolean {
        // Any SDK exception is reported as not installed.
        return try {
            RuStoreUtils.isRuStoreInstalled(context)
        } catch (e: Exception) {
            false
        }
    }

    fun openRuStoreDownloadPage(context: Context) {
        try {
            // Falls back to a browser intent with FLAG_ACTIVITY_NEW_TASK, which is needed when the
            // context is not an Activity; if that also fails, nothing is shown.
            RuStoreUtils.openRuStoreDownloadInstruction(context)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://www.rustore.ru/instruction")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e2: Exception) {
            }
        }
    }

    fun openRuStoreForAuthorization(context: Context) {
        // Tries three steps in turn: the authorization screen, then the store itself, then the
        // download page if the store cannot be opened.
        try {
            RuStoreUtils.openRuStoreAuthorization(context)
        } catch (e: Exception) {
            try {
                RuStoreUtils.openRuStore(context)
            } catch (e2: Exception) {
                openRuStoreDownloadPage(context)
            }
        }
    }
}
