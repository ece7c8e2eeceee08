/*
 * Gates the on/off switch of a VPN-backed connection behind a Pro subscription and the system VPN
 * consent, and exposes state flows and one-shot events to the UI. toggleAiUnlock runs the checks
 * in order. When consent is missing, it stores the wanted state in pendingToggleState and emits
 * RequiresVpnPermission, and onVpnPermissionResult later resumes that request through
 * performToggle. pendingToggleState and toggleInProgress are shared by performToggle, the
 * permission callback and the running-state observer, and each of them clears both once the
 * request settles.
 */
package com.ralsavik.toolbox.ui.screen.networkopt

import android.content.Context
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.billing.ProRepository
import com.ralsavik.toolbox.data.billing.RuStoreBillingManager
import com.ralsavik.toolbox.data.network.NetworkOptimizationRepository
import com.ralsavik.toolbox.data.network.ProxyPacVpnServiceHolder
import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.NetworkOptimizationConfig
import com.ralsavik.toolbox.domain.repository.InstalledAppsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class NetworkOptimizationViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: NetworkOptimizationRepository,
    private val appsRepository: InstalledAppsRepository,
    private val proRepository: ProRepository
) : ViewModel() {

    // Конфигурация
    val config: StateFlow<NetworkOptimizationConfig> = repository.configFlow
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            NetworkOptimizationConfig()
        )

    // Поток статуса Pro подписки
    val isProUser: StateFlow<Boolean> = proRepository.proStatusFlow
        .map { it.isActive }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            RuStoreBillingManager.hasPremiumSubscription()
        )

    // Разрешение VPN
    private val _vpnPermissionGranted = MutableStateFlow(false)
    val vpnPermissionGranted: StateFlow<Boolean> = _vpnPermissionGranted.asStateFlow()

    // Состояние подключения AI модуля
    private val _connectionActive = MutableStateFlow(false)
    val connectionActive: StateFlow<Boolean> = _connectionActive.asStateFlow()

    // Флаг процесса переключения для защиты от спама
    private val _toggleInProgress = MutableStateFlow(false)
    val toggleInProgress: StateFlow<Boolean> = _toggleInProgress.asStateFlow()

    // Приложения для выбора
    private val _installedApps = MutableStateFlow<List<InstalledApp>>(emptyList())
    val installedApps: StateFlow<List<InstalledApp>> = _installedApps.asStateFlow()

    // Ожидающее переключение (требует разрешения VPN)
    private var pendingToggleState: Boolean? = null

    // События для UI
    private val _events = MutableSharedFlow<NetworkOptEvent>()
    /**
     * No replay: an emit with no collector is dropped, and with collectors it suspends until they
     * take the event.
     */
    val events: SharedFlow<NetworkOptEvent> = _events.asSharedFlow()

    init {
        // Проверяем разрешение VPN при запуске
        checkVpnPermission()

        // Загружаем список приложений
        loadInstalledApps()

        // Наблюдаем за состоянием подключения AI модуля
        observeConnectionState()
    }

    private fun checkVpnPermission() {
        viewModelScope.launch {
            val prepareIntent = VpnService.prepare(context)
            // VpnService.prepare returns null when the app already holds VPN consent, so a null
            // intent means granted; a non-null intent is the consent dialog the UI must still
            // show.
            _vpnPermissionGranted.value = (prepareIntent == null)
        }
    }

    /**
     * Вызывается из UI при возврате из системного диалога VPN
     */
    fun onVpnPermissionResult(granted: Boolean) {
        _vpnPermissionGranted.value = granted
        if (granted) {
            // Разрешение получено! Выполняем отложенное переключение
            val pendingState = pendingToggleState
            // A grant with no stored request only updates the flag; nothing is toggled.
            if (pendingState != null) {
                viewModelScope.launch {
                    performToggle(pendingState)
                }
            }
        } else {
            // Пользователь отказал в разрешении
            pendingToggleState = null
            // Clearing both fields here lets the double-click guard in toggleAiUnlock accept the
            // next tap.
            _toggleInProgress.value = false
        }
    }

    fun refreshVpnPermissionStatus() {
        // Re-runs the prepare check, for when consent may have changed outside this screen.
        checkVpnPermission()
    }

    private fun loadInstalledApps() {
        viewModelScope.launch {
            // Each emission of the installed-apps flow replaces the list, with this app removed
            // and the rest ordered by label; a failure ends collection silently and keeps the last
            // list.
            try {
                appsRepository.observeInstalledApps().collect { apps ->
                    _installedApps.value = apps
                        .filter { it.packageName != context.packageName }
                        .sortedBy { it.label }
                }
            } catch (e: Exception) {
                // Игнорируем ошибки загрузки списка
            }
        }
    }

    /**
     * Переключает AI модуль с полной валидацией
     */
    fun toggleAiUnlock(enabled: Boolean) {
        viewModelScope.launch {
            // 1. Защита от двойного клика
            if (_toggleInProgress.value && pendingToggleState == enabled) {
                // Only a repeat of the same target while a toggle is running is dropped; a request
                // for the opposite state, or any request while idle, goes on.
                return@launch
            }

            // 2. Проверка подписки
            if (!isProUser.value) {
                _events.emit(NetworkOptEvent.RequiresPro)
                return@launch
            }

            // 3. Проверка разрешения VPN
            if (!_vpnPermissionGranted.value) {
                // Сохраняем желаемое состояние и запрашиваем разрешение
                pendingToggleState = enabled
                // Example: enabling without consent sets pendingToggleState to true and emits
                // RequiresVpnPermission(true); a granted result then calls performToggle(true).
                _events.emit(NetworkOptEvent.RequiresVpnPermission(enabled))
                return@launch
            }

            // 4. Выполняем переключение
            performToggle(enabled)
        }
    }

    /**
     * Реальное выполнение команды переключения
     */
    private suspend fun performToggle(enabled: Boolean) {
        try {
            _toggleInProgress.value = true
            // While the repository call suspends, pendingToggleState equals the target, which is
            // what the guard in toggleAiUnlock and the observer in observeConnectionState compare
            // against.
            pendingToggleState = enabled

            val result = repository.toggleAiUnlock(enabled)

            // A failed Result becomes an Error event, with a fixed message when the exception has
            // no text; a success emits nothing, and the UI learns the new state from
            // connectionActive.
            result.exceptionOrNull()?.let { error ->
                val errorMsg = error.message ?: "Не удалось установить соединение"
                _events.emit(NetworkOptEvent.Error(errorMsg))
            }

            // Сбрасываем флаги после завершения
            pendingToggleState = null
            _toggleInProgress.value = false

        } catch (e: Exception) {
            pendingToggleState = null
            _toggleInProgress.value = false
            // Exceptions thrown by the call, rather than returned in the Result, take this path
            // with the same reset of both fields.
            _events.emit(NetworkOptEvent.Error("Ошибка: ${e.message}"))
        }
    }

    private fun observeConnectionState() {
        viewModelScope.launch {
            ProxyPacVpnServiceHolder.isRunning.collect { isRunning ->
                _connectionActive.value = isRunning

                // Если ждали переключения и состояние изменилось - сбрасываем флаг
                if (pendingToggleState == isRunning) {
                    // When the service reports the requested state, for example isRunning becoming
                    // true while pendingToggleState is true, the in-progress flag is released even
                    // if performToggle has not returned.
                    pendingToggleState = null
                    _toggleInProgress.value = false
                }
            }
        }
    }

    fun updateBlockedApps(blockedApps: Set<String>) {
        viewModelScope.launch {
            try {
                // config.value is the state-flow cache, which holds the default
                // NetworkOptimizationConfig until the repository flow has emitted; only
                // blockedApps is replaced before saving.
                val config = config.value
                repository.saveConfig(config.copy(blockedApps = blockedApps))
            } catch (e: Exception) {
                _events.emit(NetworkOptEvent.Error("Ошибка обновления списка"))
            }
        }
    }
}
