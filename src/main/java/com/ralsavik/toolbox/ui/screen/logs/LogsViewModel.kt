/*
 * Turns the stored operation log into a filterable UI list and a shareable text export. loadLogs,
 * started from init, collects the DAO's log stream, maps each row to a LogEntry and publishes the
 * result into allLogs. filteredLogs combines that list with the selected filter, so both setFilter
 * and each new emission recompute it. deleteLog and clearAllLogs change the database from
 * viewModelScope, and exportLogs writes the unfiltered list to a cache file and opens a share
 * chooser. The two extension functions at the end supply each entry's operation kind and display
 * name.
 */
package com.ralsavik.toolbox.ui.screen.logs

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationType
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LogsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: AppDatabase
) : ViewModel() {

    /**
     * Filter chosen in the UI; it starts at ALL, so every entry shows until setFilter is called.
     */
    private val _selectedFilter = MutableStateFlow(LogFilter.ALL)
    val selectedFilter: StateFlow<LogFilter> = _selectedFilter.asStateFlow()

    /**
     * Full, unfiltered list, written only by loadLogs (including its error path) and clearAllLogs;
     * exportLogs reads it directly, so an export ignores the current filter.
     */
    private val allLogs = MutableStateFlow<List<LogEntry>>(emptyList())

    /**
     * Recomputed whenever either allLogs or the filter changes. It holds an empty list until first
     * collected, and its upstream keeps running for five seconds after the last collector leaves,
     * so a quick UI restart keeps the current value.
     */
    val filteredLogs: StateFlow<List<LogEntry>> = combine(
        allLogs,
        _selectedFilter
    ) { logs, filter ->
        when (filter) {
            LogFilter.ALL -> logs
            LogFilter.INSTALL -> logs.filter { it.operation == LogOperation.INSTALL }
            LogFilter.UNINSTALL -> logs.filter { it.operation == LogOperation.UNINSTALL }
            LogFilter.BACKUP -> logs.filter { it.operation == LogOperation.BACKUP }
            LogFilter.DOWNLOAD -> logs.filter { it.operation == LogOperation.DOWNLOAD }
            LogFilter.CRASH -> logs.filter { it.operation == LogOperation.CRASH }
            // SUCCESS and FAILED cut across all operation kinds: each entry falls into exactly one
            // of the two, depending on its success flag.
            LogFilter.SUCCESS -> logs.filter { it.success }
            LogFilter.FAILED -> logs.filter { !it.success }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    init {
        loadLogs()
    }

    /**
     * If collection throws, the stack trace is printed, the list is emptied and that collection
     * ends; a later call launches a new collector.
     */
    private fun loadLogs() {
        viewModelScope.launch {
            // Any status whose name is not SUCCESS counts as a failure, and a missing package name
            // falls back to the operation's display name, so packageName is never null.
            try {
                // Each emission from the DAO replaces the whole list, newest first. fullTimestamp
                // and timeFormatted are computed here, so timeFormatted only refreshes when a new emission
                // arrives.
                database.operationLogDao().getAll().collect { logs ->
                    val entries = logs.map { log ->
                        LogEntry(
                            id = log.id.toInt(),
                            operation = log.type.toLogOperation(),
                            operationName = log.type.toDisplayName(),
                            packageName = log.packageName ?: log.type.toDisplayName(),
                            message = log.message,
                            success = log.status.name == "SUCCESS",
                            timestamp = log.timestamp,
                            fullTimestamp = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(Date(log.timestamp)),
                            timeFormatted = formatTimeAgo(log.timestamp),
                            duration = 0L,
                            extra = log.extra
                        )
                    }.sortedByDescending { it.timestamp }
                    
                    allLogs.value = entries
                }
            } catch (e: Exception) {
                e.printStackTrace()
                allLogs.value = emptyList()
            }
        }
    }

    fun setFilter(filter: LogFilter) {
        _selectedFilter.value = filter
    }

    /**
     * Converts the UI Int id back to the Long key for the delete, then calls loadLogs, which
     * launches a further collection of the DAO stream.
     */
    fun deleteLog(id: Int) {
        viewModelScope.launch {
            val dao = database.operationLogDao()
            dao.deleteById(id.toLong())
            loadLogs()
        }
    }

    /**
     * Empties the local list right after the delete instead of waiting for the stream to emit, so
     * the UI clears at once.
     */
    fun clearAllLogs() {
        viewModelScope.launch {
            val dao = database.operationLogDao()
            dao.deleteAll()
            allLogs.value = emptyList()
        }
    }

    /**
     * Builds a plain-text report of every loaded entry, newest first, whatever filter is selected.
     * Any failure, from writing the file to starting the chooser, is only printed.
     */
    fun exportLogs() {
        viewModelScope.launch {
            try {
                val logsToExport = allLogs.value
                val dateFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
                
                val exportContent = buildString {
                    appendLine("=== Ralsavik Toolbox - Логи операций ===")
                    appendLine("Экспортировано: ${dateFormat.format(Date())}")
                    appendLine("Всего записей: ${logsToExport.size}")
                    appendLine("")
                    logsToExport.forEach { log ->
                        appendLine("─".repeat(50))
                        appendLine("ID: ${log.id}")
                        appendLine("Операция: ${log.operationName}")
                        appendLine("Пакет: ${log.packageName}")
                        appendLine("Статус: ${if (log.success) "✅ Успешно" else "❌ Ошибка"}")
                        appendLine("Время: ${log.fullTimestamp}")
                        // The duration and message lines are left out when zero or empty, so each
                        // block always has at least ID, operation, package, status and time.
                        if (log.duration > 0) {
                            appendLine("Длительность: ${log.duration}ms")
                        }
                        if (log.message.isNotEmpty()) {
                            appendLine("Сообщение: ${log.message}")
                        }
                        appendLine("")
                    }
                }
                
                // The millisecond timestamp in the name gives each export its own file in the
                // cache directory.
                val tempFile = File(context.cacheDir, "ralsavik_logs_${System.currentTimeMillis()}.txt")
                tempFile.writeText(exportContent)
                
                // Turns the private cache file into a content URI under the app's fileprovider
                // authority; if that authority or path is not configured, getUriForFile throws and
                // the catch below swallows it.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    tempFile
                )
                
                // The read-URI grant lets the receiving app open the content URI, and NEW_TASK is
                // needed because an application context, not an Activity, starts the activity.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, "Логи Ralsavik Toolbox")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                // The chooser is the intent actually started, so it needs its own NEW_TASK flag.
                context.startActivity(Intent.createChooser(intent, "Экспорт логов").apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives the age in whole units, rounded down: a diff of 7,200,000 ms gives "2 ч назад" and
     * 90,000 ms gives "1 мин назад". Entries a week old or older show a plain date, and a
     * timestamp in the future gives a negative diff, which shows "Только что".
     */
    private fun formatTimeAgo(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp
        
        return when {
            diff < 60_000 -> "Только что"
            diff < 3_600_000 -> "${diff / 60_000} мин назад"
            diff < 86_400_000 -> "${diff / 3_600_000} ч назад"
            diff < 604_800_000 -> "${diff / 86_400_000} дн назад"
            else -> SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(timestamp))
        }
    }
}

/**
 * Сопоставляет тип операции из domain-слоя с типом операции в UI-логе.
 */
internal fun OperationType.toLogOperation(): LogOperation = when (this) {
    OperationType.INSTALL -> LogOperation.INSTALL
    OperationType.UNINSTALL -> LogOperation.UNINSTALL
    // Several domain types collapse into one UI kind (EXPORT to BACKUP, PATCH and SIGN to PATCH,
    // both views to INSPECT), so the filters treat them as one, while toDisplayName still tells
    // them apart.
    OperationType.EXPORT -> LogOperation.BACKUP
    OperationType.PATCH, OperationType.SIGN -> LogOperation.PATCH
    OperationType.MANIFEST_VIEW, OperationType.COMPONENT_VIEW -> LogOperation.INSPECT
    OperationType.SYSTEM_EVENT -> LogOperation.SYSTEM
    OperationType.DOWNLOAD -> LogOperation.DOWNLOAD
    OperationType.DNS_TEST -> LogOperation.DNS_TEST
    OperationType.CATALOG_SEARCH -> LogOperation.CATALOG_SEARCH
    OperationType.CRASH -> LogOperation.CRASH
}

/**
 * Отображаемое название типа операции.
 */
internal fun OperationType.toDisplayName(): String = when (this) {
    // Used both as operationName and as the packageName fallback, so these strings also appear in
    // the export.
    OperationType.INSTALL -> "Установка"
    OperationType.UNINSTALL -> "Удаление"
    OperationType.EXPORT -> "Резервная копия"
    OperationType.PATCH -> "Патч"
    OperationType.SIGN -> "Подпись"
    OperationType.MANIFEST_VIEW -> "Просмотр манифеста"
    OperationType.COMPONENT_VIEW -> "Просмотр компонентов"
    OperationType.SYSTEM_EVENT -> "Системное событие"
    OperationType.DOWNLOAD -> "Скачивание"
    OperationType.DNS_TEST -> "DNS-тест"
    OperationType.CATALOG_SEARCH -> "Поиск в каталоге"
    OperationType.CRASH -> "Сбой приложения"
}
