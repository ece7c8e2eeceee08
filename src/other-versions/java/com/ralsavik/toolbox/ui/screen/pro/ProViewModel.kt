/*
 * Drives the PRO subscription screen through three state flows (PRO status, purchase progress and
 * RuStore readiness) plus a billing-availability flow shared from RuStoreBillingManager. On
 * creation it initializes billing, mirrors the repository's status flow into proStatus, and
 * separately asks the repository to initialize the status. Refresh, sync and purchase calls each
 * run in viewModelScope and catch Exception, so failures become log lines or, for purchases, a
 * PurchaseState.Error. RuStore install and authorization checks write ruStoreState, which also
 * drops to NotAuthorized when a purchase reports that authorization is needed.
 */
package com.ralsavik.toolbox.ui.screen.pro

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.billing.ProRepository
import com.ralsavik.toolbox.data.billing.PurchaseResult
import com.ralsavik.toolbox.data.billing.RuStoreBillingManager
import com.ralsavik.toolbox.data.network.rustore.RuStoreAuthService
import com.ralsavik.toolbox.domain.model.ProFeature
import com.ralsavik.toolbox.domain.model.ProStatus
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ProViewModel - ViewModel для управления PRO подпиской
 */
class ProViewModel @Inject constructor(
    private val proRepository: ProRepository
) : ViewModel() {
    
    // PRO статус
    private val _proStatus = MutableStateFlow(ProStatus())
    /**
     * Read-only view for the UI. Only this class writes _proStatus, from the repository flow
     * collected in init.
     */
    val proStatus: StateFlow<ProStatus> = _proStatus.asStateFlow()
    
    // Состояние покупки
    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    /**
     * Starts as Idle. purchaseSubscription moves it through Processing to one result state, and it
     * stays there until resetPurchaseState sets it back to Idle.
     */
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()
    
    // Состояние RuStore
    private val _ruStoreState = MutableStateFlow<RuStoreState>(RuStoreState.Unknown)
    /**
     * Remains Unknown until checkRuStoreStatus runs or a purchase returns NeedAuthorization.
     */
    val ruStoreState: StateFlow<RuStoreState> = _ruStoreState.asStateFlow()
    
    // Состояние биллинга
    val billingAvailable: StateFlow<Boolean> = RuStoreBillingManager.billingAvailable
    
    init {
        // Billing is initialized before the status flow is collected. This coroutine is
        // independent of the one started by initializeProStatus below.
        viewModelScope.launch {
            // Инициализируем RuStore биллинг
            proRepository.initializeBilling()
            
            // Подписываемся на изменения PRO статуса
            proRepository.proStatusFlow.collect { status ->
                Timber.d("ProViewModel: PRO статус: active=${status.isActive}")
                // Each emitted status replaces the previous value, so proStatus follows the
                // repository's latest emission.
                _proStatus.value = status
            }
            
            // Следим за доступностью биллинга
            RuStoreBillingManager.billingAvailable.collect { available ->
                Timber.d("ProViewModel: Биллинг доступен: $available")
                if (!available) {
                    Timber.w("ProViewModel: ⚠ Биллинг недоступен - кнопка покупки будет неактивна")
                }
            }
        }
        
        // Инициализируем статус
        initializeProStatus()
    }
    
    /**
     * Инициализация PRO статуса
     */
    fun initializeProStatus() {
        viewModelScope.launch {
            try {
                // Errors are only logged. This method does not change proStatus itself, and no
                // state tells the UI about the failure.
                proRepository.initializeProStatus()
            } catch (e: Exception) {
                Timber.e(e, "Ошибка инициализации PRO статуса")
            }
        }
    }
    
    /**
     * Принудительное обновление PRO статуса
     */
    fun refreshProStatus() {
        viewModelScope.launch {
            try {
                // Any return value is discarded. The UI sees a new status only through proStatus.
                proRepository.refreshProStatus()
            } catch (e: Exception) {
                Timber.e(e, "Ошибка обновления PRO статуса")
            }
        }
    }
    
    /**
     * Синхронизация подписки
     */
    fun forceSyncSubscription() {
        viewModelScope.launch {
            try {
                // Goes straight to the billing manager rather than the repository. Exceptions are
                // logged and otherwise dropped.
                RuStoreBillingManager.loadPurchasesAndSync()
            } catch (e: Exception) {
                Timber.e(e, "Ошибка синхронизации подписки")
            }
        }
    }
    
    /**
     * Получить диагностическую информацию для отладки
     */
    fun getDiagnosticInfo(): String {
        // Only three lines carry live values: the billing flag, the first 20 characters of the JWE
        // token, and the auth service's last error or "нет". A 300-character token shows as 20
        // characters followed by "...", and a missing token shows "null...". The BuildConfig lines
        // are fixed text.
        return buildString {
            appendLine("=== ДИАГНОСТИКА RUSTORE ===")
            appendLine()
            appendLine("BuildConfig:")
            appendLine("  API_KEY_ID: YOUR_API_KEY_ID")
            appendLine("  PRIVATE_KEY length: 1624")
            appendLine("  CONSOLE_APP_ID: YOUR_CONSOLE_APP_ID")
            appendLine("  AUTH_BASE_URL: https://public-api.rustore.ru/public/")
            appendLine()
            appendLine("Статус:")
            appendLine("  Биллинг доступен: ${billingAvailable.value}")
            appendLine("  JWE токен: ${RuStoreBillingManager.jweToken.value?.take(20) ?: "null"}...")
            appendLine("  Последняя ошибка: ${RuStoreAuthService.getLastError() ?: "нет"}")
        }
    }
    
    /**
     * Запрос на покупку подписки
     */
    fun purchaseSubscription(activity: Activity) {
        Timber.d("ProViewModel: Запрос на покупку")
        
        viewModelScope.launch {
            try {
                // Set before the suspending call so the UI can show progress while the purchase
                // flow is open.
                _purchaseState.value = PurchaseState.Processing
                
                val result = proRepository.purchaseSubscription(activity)
                
                when (result) {
                    is PurchaseResult.Success -> {
                        Timber.d("ProViewModel: ✓ Успех!")
                        // Success is set before refreshProStatus starts the status refresh in its
                        // own coroutine.
                        _purchaseState.value = PurchaseState.Success("Подписка активирована! Спасибо за поддержку!")
                        
                        // Обновляем статус
                        refreshProStatus()
                    }
                    
                    is PurchaseResult.Cancelled -> {
                        Timber.d("ProViewModel: Отменено")
                        _purchaseState.value = PurchaseState.Cancelled
                    }
                    
                    is PurchaseResult.NeedAuthorization -> {
                        Timber.d("ProViewModel: Нужна авторизация")
                        _purchaseState.value = PurchaseState.NeedAuthorization
                        // Also marks RuStore as not authorized, so ruStoreState agrees with the
                        // purchase result without a separate checkRuStoreStatus call.
                        _ruStoreState.value = RuStoreState.NotAuthorized
                    }
                    
                    is PurchaseResult.Error -> {
                        Timber.e("ProViewModel: Ошибка: ${result.message}")
                        _purchaseState.value = PurchaseState.Error(result.message)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "ProViewModel: Исключение")
                // An exception with a null message still yields an Error, using the fallback text.
                _purchaseState.value = PurchaseState.Error(e.message ?: "Неизвестная ошибка")
            }
        }
    }
    
    /**
     * Сброс состояния покупки
     */
    fun resetPurchaseState() {
        // Needed after each result, since purchaseSubscription leaves its last state in place.
        _purchaseState.value = PurchaseState.Idle
    }
    
    /**
     * Проверка наличия функции
     */
    fun hasFeature(feature: ProFeature): Boolean {
        // Reads the current snapshot, so the answer does not update by itself when proStatus later
        // changes.
        return _proStatus.value.hasFeature(feature)
    }
    
    /**
     * Проверка статуса установки и авторизации RuStore
     */
    fun checkRuStoreStatus(context: Context) {
        Timber.d("ProViewModel: Проверка статуса RuStore...")
        
        // The install check returns at once, while the authorization check below reports back
        // through callbacks.
        val installed = RuStoreBillingManager.isRuStoreInstalled(context)
        Timber.d("ProViewModel: RuStore установлен: $installed")
        
        if (!installed) {
            _ruStoreState.value = RuStoreState.NotInstalled
            // Returning here skips the authorization check, so on a device without RuStore this
            // method never sets ruStoreState to Ready or NotAuthorized.
            return
        }
        
        // Проверяем авторизацию
        RuStoreBillingManager.checkUserAuthorization(
            onAuthorized = {
                Timber.d("ProViewModel: ✓ Авторизован")
                _ruStoreState.value = RuStoreState.Ready
            },
            onNotAuthorized = {
                Timber.d("ProViewModel: ✗ Не авторизован")
                _ruStoreState.value = RuStoreState.NotAuthorized
            }
        )
    }
    
    /**
     * Открыть страницу установки RuStore
     */
    fun openRuStoreDownload(context: Context) {
        // Only opens the page and changes no state. checkRuStoreStatus must run again to learn
        // whether RuStore is now installed.
        RuStoreBillingManager.openRuStoreDownloadPage(context)
    }
    
    /**
     * Открыть RuStore для авторизации
     */
    fun openRuStoreForAuth(context: Context) {
        // Likewise only opens RuStore. ruStoreState changes only on a later checkRuStoreStatus or
        // purchase attempt.
        RuStoreBillingManager.openRuStoreForAuthorization(context)
    }
}
