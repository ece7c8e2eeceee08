/*
 * Runs a DNS server test through DnsTestRepository and exposes its progress and outcome to the UI
 * as a single DnsTestUiState flow. startTest launches one run in viewModelScope, where progress
 * callbacks update the state. Each finished report is then written to the history DAO and
 * summarised through OperationLogger. The history list is a separate flow read from the DAO.
 * Private DNS status is read once when the view model is created.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.dns.DnsServer
import com.ralsavik.toolbox.data.dns.DnsTestHistoryDao
import com.ralsavik.toolbox.data.dns.DnsTestHistoryEntity
import com.ralsavik.toolbox.data.dns.DnsTestReport
import com.ralsavik.toolbox.data.dns.DnsTestRepository
import com.ralsavik.toolbox.data.repository.OperationLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@HiltViewModel
class DnsTestViewModel @Inject constructor(
    private val dnsTestRepository: DnsTestRepository,
    private val dnsTestHistoryDao: DnsTestHistoryDao,
    private val operationLogger: OperationLogger
) : ViewModel() {

    private val _uiState = MutableStateFlow(DnsTestUiState())
    val uiState: StateFlow<DnsTestUiState> = _uiState.asStateFlow()

    /**
     * Stays empty until the DAO emits. WhileSubscribed(5000) keeps the DAO query running for 5
     * seconds after the last collector leaves, so a quick resubscribe reuses the same upstream.
     */
    val history: StateFlow<List<DnsTestHistoryEntity>> =
        dnsTestHistoryDao.getRecentHistory()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        // The Private DNS state is read only here, so a change made while this view model is alive
        // is not reflected.
        checkPrivateDns()
    }

    /** Проверяет, включён ли Private DNS (DoT) */
    private fun checkPrivateDns() {
        val enabled = dnsTestRepository.isPrivateDnsEnabled()
        val mode = dnsTestRepository.getPrivateDnsServerName()
        _uiState.update { it.copy(dotEnabled = enabled, dotServerName = mode) }
    }

    /** Запускает полный тест DNS-серверов */
    fun startTest() {
        // Ignores the call while a run is marked active, so two runs do not write progress into
        // the same state.
        if (_uiState.value.isRunning) return

        viewModelScope.launch {
            // Clears the previous report and error before the run, so the UI never shows old
            // results next to new progress.
            _uiState.update {
                it.copy(
                    isRunning = true,
                    progress = 0f,
                    progressText = "Подготовка...",
                    lastReport = null,
                    error = null
                )
            }

            try {
                // The onProgress lambda is the only way progress and status text reach the state
                // while the run is in flight.
                val report = dnsTestRepository.runFullTest(
                    onProgress = { progress, status ->
                        _uiState.update {
                            it.copy(
                                progress = progress,
                                progressText = status
                            )
                        }
                    }
                )

                // Сохраняем в историю
                saveToHistory(report)

                // Логируем в журнал операций
                val bestServer = report.results.firstOrNull { it.successCount > 0 }
                // The best server is the first result, in report order, with at least one
                // successful query. If no result has one, the run is logged as failed.
                val summary = if (bestServer != null) {
                    "Лучший DNS: ${bestServer.server.name} (${bestServer.averageTimeMs} мс)"
                } else {
                    "Ни один DNS-сервер не ответил"
                }
                operationLogger.logDnsTest(
                    summary = summary,
                    success = bestServer != null,
                    extra = "Проверено серверов: ${report.results.size}"
                )

                // Progress is forced to 1f here, whatever the last callback reported.
                _uiState.update {
                    it.copy(
                        isRunning = false,
                        progress = 1f,
                        progressText = "Готово!",
                        lastReport = report
                    )
                }

            } catch (e: Exception) {
                // Failures from runFullTest, saveToHistory or the logger call all land here. In
                // that case no report is kept, and isRunning is cleared.
                operationLogger.logDnsTest(
                    summary = "Тест прерван: ${e.message ?: e.javaClass.simpleName}",
                    success = false
                )
                _uiState.update {
                    it.copy(
                        isRunning = false,
                        error = e.message ?: "Ошибка тестирования"
                    )
                }
            }
        }
    }

    /** Сохраняет результат теста в историю */
    private suspend fun saveToHistory(report: DnsTestReport) {
        val bestServer = report.results.firstOrNull { it.successCount > 0 }
        // Each server becomes one JSON object with times and success and fail counts, stored as a
        // single string column.
        val resultsJson = JSONArray().apply {
            report.results.forEach { result ->
                put(JSONObject().apply {
                    put("serverName", result.server.name)
                    put("avgTime", result.averageTimeMs)
                    put("minTime", result.minTimeMs)
                    put("maxTime", result.maxTimeMs)
                    put("success", result.successCount)
                    put("fail", result.failCount)
                })
            }
        }.toString()

        // If no server succeeded, the name falls back to a placeholder and the time to -1. After
        // the insert, rows older than 30 days are deleted: 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000 ms before now.
        dnsTestHistoryDao.insert(
            DnsTestHistoryEntity(
                timestamp = report.timestamp,
                bestServerName = bestServer?.server?.name ?: "Нет данных",
                bestServerTime = bestServer?.averageTimeMs ?: -1,
                totalServers = report.results.size,
                successfulTests = report.results.count { it.successCount > 0 },
                dotEnabled = report.dotEnabled,
                resultsJson = resultsJson
            )
        )

        // Очищаем старую историю
        dnsTestHistoryDao.deleteOlderThan(
            System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        )
    }

    /** Очищает историю тестов */
    fun clearHistory() {
        viewModelScope.launch {
            // Runs in viewModelScope because the DAO call must be made from a coroutine.
            dnsTestHistoryDao.clearAll()
        }
    }

    /** Список всех DNS-серверов */
    fun getDnsServers(): List<DnsServer> = DnsTestRepository.DNS_SERVERS

    /** Список тестовых доменов */
    fun getTestDomains(): List<String> = DnsTestRepository.TEST_DOMAINS
}
