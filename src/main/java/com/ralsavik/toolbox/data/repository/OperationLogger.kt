/*
 * Records app operations and system events in the Room operation log table. Most public methods
 * build an OperationLogEntry stamped with the current time, map a success flag to SUCCESS or
 * ERROR, and pass it to log. log inserts the entry on a background IO scope and then prunes
 * entries older than the retention window. logCrash goes through logBlocking instead, which waits
 * on the calling thread for the insert, up to a timeout, and does not prune. Errors on both paths
 * are caught and reported through Timber rather than thrown to the caller.
 */
package com.ralsavik.toolbox.data.repository

import com.ralsavik.toolbox.data.local.db.AppDatabase
import com.ralsavik.toolbox.domain.entity.OperationLogEntry
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType

import java.io.PrintWriter
import java.io.StringWriter

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

/**
 * Журнал операций с приложениями и системных событий.
 * Пишет записи в базу Room.
 */
@Singleton
class OperationLogger @Inject constructor(
    private val database: AppDatabase
) {

    // запись идёт в фоне, не блокируя вызывающий поток
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Логирует операцию — асинхронно, без ожидания результата
     */
    fun log(entry: OperationLogEntry) {
        // The SupervisorJob means one failed write does not cancel the scope, so later log calls
        // still launch. The catch below also keeps each error inside its own coroutine.
        scope.launch {
            try {
                database.operationLogDao().insert(entry.toEntity())
                // удаляем записи старше срока хранения журнала
                val cutoff = System.currentTimeMillis() - HISTORY_WINDOW_MS
                // Pruning runs after every insert but is skipped when the insert throws, because
                // control jumps straight to the catch.
                database.operationLogDao().deleteOlderThan(cutoff)
            } catch (error: Throwable) {
                Timber.e(error, "Не удалось записать лог операции: ${entry.type}")
            }
        }
    }

    /**
     * Синхронно записывает запись в журнал.
     * Ожидание ограничено таймаутом, чтобы не зависнуть.
     */
    fun logBlocking(entry: OperationLogEntry) {
        try {
            // runBlocking holds the calling thread until the insert ends or 1,500 ms pass.
            // withTimeoutOrNull returns null on timeout instead of throwing, so a timed-out write
            // produces no Timber message.
            runBlocking {
                withTimeoutOrNull(BLOCKING_WRITE_TIMEOUT_MS) {
                    database.operationLogDao().insert(entry.toEntity())
                }
            }
        } catch (error: Throwable) {
            Timber.e(error, "Не удалось синхронно записать лог операции: ${entry.type}")
        }
    }

    /**
     * Логирует результат установки APK
     */
    fun logInstallResult(packageName: String?, success: Boolean, message: String) {
        // packageName may be null here, and the message is stored exactly as the caller passed it.
        logEntry(OperationType.INSTALL, packageName, success, message)
    }

    /**
     * Логирует экспорт приложения в файл
     */
    fun logExport(packageName: String, path: String, format: String, encryption: String) {
        // An export is always recorded as a success. The format and encryption labels go into the
        // message, and the file path goes into extra.
        logEntry(
            type = OperationType.EXPORT,
            packageName = packageName,
            success = true,
            message = "Экспортировано в $format ($encryption)",
            extra = path
        )
    }

    /**
     * Логирует результат патча приложения
     */
    fun logPatch(packageName: String?, profile: String, success: Boolean, message: String) {
        // The profile name is kept in extra so patch entries can be told apart by profile.
        logEntry(OperationType.PATCH, packageName, success, message, extra = profile)
    }

    fun logManifestView(packageName: String) {
        logEntry(OperationType.MANIFEST_VIEW, packageName, true, "Просмотр манифеста $packageName")
    }

    fun logComponentView(packageName: String) {
        logEntry(OperationType.COMPONENT_VIEW, packageName, true, "Просмотр компонентов $packageName")
    }

    fun logUninstallRequest(packageName: String) {
        logEntry(OperationType.UNINSTALL, packageName, true, "Удаление $packageName запущено")
    }

    /**
     * Builds the entry directly instead of using logEntry, so the caller can choose the status
     * rather than only SUCCESS or ERROR from a boolean.
     */
    fun logSystemEvent(
        packageName: String,
        message: String,
        status: OperationStatus = OperationStatus.SUCCESS,
        extra: String? = null
    ) {
        log(
            OperationLogEntry(
                timestamp = System.currentTimeMillis(),
                type = OperationType.SYSTEM_EVENT,
                status = status,
                message = message,
                packageName = packageName,
                extra = extra
            )
        )
    }

    fun logDownload(title: String, sourceUrl: String?, success: Boolean, message: String) {
        // The title takes the packageName slot, and the source URL, which may be null, goes into
        // extra.
        logEntry(OperationType.DOWNLOAD, title, success, message, extra = sourceUrl)
    }

    /**
     * Логирует результат DNS-проверки
     */
    fun logDnsTest(summary: String, success: Boolean, extra: String? = null) {
        // No package applies to a DNS check, so packageName is null and the summary becomes the
        // message.
        logEntry(OperationType.DNS_TEST, packageName = null, success = success, message = summary, extra = extra)
    }

    /**
     * Логирует поисковый запрос в каталог
     */
    fun logCatalogSearch(source: String, query: String) {
        // The source is stored both in the message text and in extra.
        logEntry(
            type = OperationType.CATALOG_SEARCH,
            packageName = null,
            success = true,
            message = "Поиск в $source: \"$query\"",
            extra = source
        )
    }

    /**
     * Логирует краш вместе со стек-трейсом — синхронно
     */
    fun logCrash(throwable: Throwable) {
        // The full stack trace text goes into extra. The message keeps only the exception's simple
        // class name and its message, with fallback text when the message is null.
        val stacktrace = StringWriter()
            .apply { throwable.printStackTrace(PrintWriter(this)) }
            .toString()
        // This is the only public method that writes synchronously. The caller waits until the
        // insert ends or the timeout passes.
        logBlocking(
            OperationLogEntry(
                timestamp = System.currentTimeMillis(),
                type = OperationType.CRASH,
                status = OperationStatus.ERROR,
                message = "${throwable.javaClass.simpleName}: ${throwable.message ?: "без сообщения"}",
                packageName = null,
                extra = stacktrace
            )
        )
    }

    /**
     * The timestamp is taken when the method is called, not when the background write runs, so
     * entries keep the order of their calls even if inserts finish late.
     */
    private fun logEntry(
        type: OperationType,
        packageName: String?,
        success: Boolean,
        message: String,
        extra: String? = null
    ) {
        log(
            OperationLogEntry(
                timestamp = System.currentTimeMillis(),
                type = type,
                status = if (success) OperationStatus.SUCCESS else OperationStatus.ERROR,
                message = message,
                packageName = packageName,
                extra = extra
            )
        )
    }

    /**
     * Copies each field one-to-one into the Room entity, including the existing id.
     */
    private fun OperationLogEntry.toEntity() = OperationLogEntryEntity(
        id = id,
        timestamp = timestamp,
        type = type,
        status = status,
        message = message,
        packageName = packageName,
        extra = extra
    )

    companion object {
        // срок хранения журнала — 30 дней
        private const val HISTORY_WINDOW_MS = 30L * 24 * 60 * 60 * 1_000
        // таймаут блокирующей записи
        private const val BLOCKING_WRITE_TIMEOUT_MS = 1_500L
    }
}
