/*
 * Builds one observable security-alert state from two sources: failed operations in the operation
 * log, and a tracker scan of installed non-system apps. Log entries become alerts through a
 * derived flow. Tracker alerts are pushed into a mutable flow by scan jobs, started whenever the
 * installed-app list emits or refreshTrackerScan is called. Both sources and a scanning flag are
 * combined into one StateFlow shared on an IO scope.
 */
package com.ralsavik.toolbox.data.security

import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType
import com.ralsavik.toolbox.domain.model.InstalledApp
import com.ralsavik.toolbox.domain.model.SecurityAlert
import com.ralsavik.toolbox.domain.model.SecurityAlertType
import com.ralsavik.toolbox.domain.model.SecurityAlertsState
import com.ralsavik.toolbox.domain.usecase.ObserveInstalledAppsUseCase
import com.ralsavik.toolbox.domain.usecase.ScanTrackersUseCase
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Singleton
class SecurityAlertsManager @Inject constructor(
    database: AppDatabase,
    observeInstalledApps: ObserveInstalledAppsUseCase,
    private val scanTrackersUseCase: ScanTrackersUseCase,
) {

    private val scope = CoroutineScope(Dispatchers.IO)

    // Turns failed install/sign/patch/export operations from the log into alerts.
    private val installAlertsFlow = database.operationLogDao().observeLatest()
        .map { list ->
            list.filter { it.status != OperationStatus.SUCCESS }
                .mapNotNull { entity ->
                    when (entity.type) {
                        // Any status other than SUCCESS counts as failed, but only INSTALL, SIGN,
                        // PATCH and EXPORT get a title, alert type and recommendation. Every other
                        // operation type maps to null and is dropped by mapNotNull.
                        OperationType.INSTALL -> Triple(
                            "Сбой установки",
                            SecurityAlertType.INSTALL,
                            "Переустановите пакет или сравните подписи."
                        )
                        OperationType.SIGN -> Triple(
                            "Несовпадение подписи",
                            SecurityAlertType.SIGNATURE,
                            "Убедитесь, что файл подписан доверенным сертификатом."
                        )
                        OperationType.PATCH -> Triple(
                            "Патч не применён",
                            SecurityAlertType.OTHER,
                            "Откройте редактор патчей и попробуйте снова."
                        )
                        OperationType.EXPORT -> Triple(
                            "Экспорт не удался",
                            SecurityAlertType.OTHER,
                            "Попробуйте повторить экспорт или сменить формат."
                        )
                        else -> null
                    }?.let { (title, type, recommendation) ->
                        SecurityAlert(
                            packageName = entity.packageName,
                            title = title,
                            message = entity.message,
                            type = type,
                            recommendation = recommendation
                        )
                    }
                }
        }

    private val trackerAlertsState = MutableStateFlow<List<SecurityAlert>>(emptyList())
    private val scanningState = MutableStateFlow(false)
    /**
     * Holds the most recent scan so that the next rescan can cancel it before starting its own.
     */
    private var scanJob: Job? = null

    init {
        // Every emission of the installed-app list triggers a full rescan, with system apps
        // filtered out first.
        scope.launch {
            observeInstalledApps().collect { apps ->
                rescanTrackers(apps.filter { !it.isSystem })
            }
        }
    }

    /**
     * combine waits for all three flows to emit; the two MutableStateFlows emit at once, so the
     * first real value waits on the log query. Until then, readers see the default
     * SecurityAlertsState(). WhileSubscribed(5_000) keeps the log observation alive for five
     * seconds after the last subscriber leaves.
     */
    val state: StateFlow<SecurityAlertsState> = combine(
        installAlertsFlow,
        trackerAlertsState,
        scanningState
    ) { installAlerts, trackerAlerts, isScanning ->
        SecurityAlertsState(
            trackerAlerts = trackerAlerts,
            installAlerts = installAlerts,
            isScanningTrackers = isScanning
        )
    }.stateIn(scope, SharingStarted.WhileSubscribed(5_000), SecurityAlertsState())

    /**
     * Manual entry point that applies the same system-app filter as the automatic path.
     */
    fun refreshTrackerScan(apps: List<InstalledApp>) {
        rescanTrackers(apps.filter { !it.isSystem })
    }

    // Cancels any running scan and checks only the first few user apps.
    @Synchronized
    private fun rescanTrackers(apps: List<InstalledApp>) {
        // @Synchronized makes cancel-and-replace atomic, so the collector and a manual refresh
        // cannot each leave a scan running under a lost reference.
        scanJob?.cancel()
        scanningState.value = true
        scanJob = scope.launch {
            val alerts = buildList {
                // Only the first MAX_TRACKER_SCAN apps in list order are checked, e.g. 12 user
                // apps yields 5 scans. A failed scan gives null and adds no alert.
                apps.take(MAX_TRACKER_SCAN).forEach { app ->
                    val info = scanTrackersUseCase(app.packageName).getOrNull()
                    if (info?.hasTrackers == true) {
                        // The count sums tracker packages and libraries, e.g. 2 packages plus 3
                        // libraries reports 5.
                        add(
                            SecurityAlert(
                                packageName = app.packageName,
                                title = "Трекеры в ${app.label}",
                                message = "Обнаружено ${info.trackerPackages.size + info.trackerLibraries.size} библиотек",
                                type = SecurityAlertType.TRACKER
                            )
                        )
                    }
                }
            }
            // The new list replaces earlier tracker alerts entirely rather than merging with them.
            trackerAlertsState.value = alerts
            scanningState.value = false
        }
    }

    companion object {
        private const val MAX_TRACKER_SCAN = 5
    }
}
