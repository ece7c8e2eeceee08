/*
 * Writes timestamped diagnostic lines to logcat under TAG, measuring offsets from a start moment
 * that logDeviceInfo sets. startPhase stores a phase's start time in timestamps, and endPhase
 * looks up the same string to compute that phase's duration and the total since start, so both
 * calls must pass identical names. The logX/logXEnd helpers wrap these pairs with fixed phase
 * names. Every entry point returns at once while isEnabled is false, and the helpers write nothing
 * either, since they only call guarded methods.
 */
package com.ralsavik.toolbox.util

import android.content.Context
import android.os.Build
import android.util.Log

/**
 * Утилита для глубокого диагностического логирования.
 * 
 * Использование:
 * - DiagnosticLogger.log("Сообщение")
 * - DiagnosticLogger.startPhase("Этап 1") / DiagnosticLogger.endPhase("Этап 1")
 * - DiagnosticLogger.logDeviceInfo(context)
 */
object DiagnosticLogger {

    private const val TAG = "RalsavikToolbox"
    private const val DIAG_TAG = "DIAG"

    // Логирование выключено: пока флаг false, методы ничего не пишут
    private val isEnabled = false

    /**
     * Reference point for every "+Nms" offset; it stays 0 until logDeviceInfo runs, so earlier
     * offsets print the full epoch milliseconds.
     */
    private var startTime: Long = 0
    /**
     * Maps a phase name to its start millis; a repeated startPhase overwrites the entry, and
     * entries are never removed.
     */
    private val timestamps = mutableMapOf<String, Long>()

    /**
     * Записывает информацию об устройстве в логи.
     */
    fun logDeviceInfo(context: Context) {
        if (!isEnabled) return

        // Resets the reference moment, so calling this again restarts all later totals.
        startTime = System.currentTimeMillis()

        Log.w(TAG, "╔═══════════════════════════════════════════════════════════════════")
        Log.w(TAG, "║ $DIAG_TAG: ДИАГНОСТИКА ЗАПУСКА ПРИЛОЖЕНИЯ")
        Log.w(TAG, "╠═══════════════════════════════════════════════════════════════════")
        Log.w(TAG, "║ Производитель: ${Build.MANUFACTURER}")
        Log.w(TAG, "║ Модель: ${Build.MODEL}")
        Log.w(TAG, "║ Бренд: ${Build.BRAND}")
        Log.w(TAG, "║ Устройство: ${Build.DEVICE}")
        Log.w(TAG, "║ Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
        Log.w(TAG, "║ Fingerprint: ${Build.FINGERPRINT}")
        Log.w(TAG, "║ Hardware: ${Build.HARDWARE}")
        Log.w(TAG, "╚═══════════════════════════════════════════════════════════════════")

        // Проверка Xiaomi/MIUI
        if (isXiaomiDevice()) {
            Log.w(TAG, "$DIAG_TAG: ⚠️ ОБНАРУЖЕНО УСТРОЙСТВО XIAOMI/MIUI!")
            logMiuiInfo()
        }
    }

    /**
     * Определяет, является ли устройство Xiaomi/Redmi/POCO.
     */
    private fun isXiaomiDevice(): Boolean {
        // A match on either field against any of the three names counts, and lowercasing makes the
        // check case-insensitive.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        return manufacturer == "xiaomi" || manufacturer == "redmi" || manufacturer == "poco" ||
               brand == "xiaomi" || brand == "redmi" || brand == "poco"
    }

    /**
     * Пытается получить информацию о MIUI.
     */
    private fun logMiuiInfo() {
        try {
            // getSystemProperty already turns any failure into "unknown", so these three lookups
            // do not throw.
            val miuiVersion = getSystemProperty("ro.miui.ui.version.name")
            val miuiCode = getSystemProperty("ro.miui.ui.version.code")
            val hyperOsVersion = getSystemProperty("ro.mi.os.version.name")

            Log.w(TAG, "$DIAG_TAG: MIUI версия: $miuiVersion (code: $miuiCode)")
            Log.w(TAG, "$DIAG_TAG: HyperOS версия: $hyperOsVersion")
        } catch (e: Exception) {
            Log.w(TAG, "$DIAG_TAG: Не удалось получить версию MIUI: ${e.message}")
        }
    }

    /**
     * Получает системное свойство через reflection.
     */
    private fun getSystemProperty(key: String): String {
        return try {
            // The class is looked up by name through reflection, and its static get(String) is
            // invoked with a null receiver.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val method = systemProperties.getMethod("get", String::class.java)
            // A non-String result and any thrown exception both give "unknown".
            method.invoke(null, key) as? String ?: "unknown"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * Логирует начало этапа с временной меткой.
     */
    fun startPhase(phase: String) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        // Stored before logging so that endPhase measures from this exact value.
        timestamps[phase] = currentTime
        Log.d(TAG, "$DIAG_TAG: ▶▶▶ НАЧАЛО: $phase [+${currentTime - startTime}ms от старта]")
    }

    /**
     * Логирует конец этапа с длительностью.
     */
    fun endPhase(phase: String, success: Boolean = true) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        // A phase that was never started falls back to the global start, so its duration equals
        // the total. Example: start 1000, startPhase at 1200, endPhase at 1500 gives a 300ms phase
        // and a +500ms total.
        val startTime = timestamps[phase] ?: this.startTime
        val duration = currentTime - startTime
        // success only changes the mark; the duration is logged either way.
        val status = if (success) "✅" else "❌"
        Log.d(TAG, "$DIAG_TAG: $status КОНЕЦ: $phase [${duration}ms, всего +${currentTime - this.startTime}ms]")
    }

    /**
     * Логирует ошибку в конкретном этапе.
     */
    fun errorPhase(phase: String, error: Throwable) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        Log.e(TAG, "$DIAG_TAG: ❌❌❌ ОШИБКА в $phase [+${currentTime - startTime}ms]")
        Log.e(TAG, "$DIAG_TAG: Тип: ${error.javaClass.simpleName}")
        Log.e(TAG, "$DIAG_TAG: Сообщение: ${error.message}")
        // Passing the throwable lets Log.e append the full stack trace.
        Log.e(TAG, "$DIAG_TAG: Stack trace:", error)
    }

    /**
     * Логирует простое сообщение с временной меткой.
     */
    fun log(message: String) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        Log.d(TAG, "$DIAG_TAG: [+${currentTime - startTime}ms] $message")
    }

    /**
     * Логирует предупреждение.
     */
    fun warn(message: String) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        Log.w(TAG, "$DIAG_TAG: ⚠️ [+${currentTime - startTime}ms] $message")
    }

    /**
     * Логирует ошибку.
     */
    fun error(message: String, error: Throwable? = null) {
        if (!isEnabled) return

        val currentTime = System.currentTimeMillis()
        Log.e(TAG, "$DIAG_TAG: ❌ [+${currentTime - startTime}ms] $message")
        if (error != null) {
            // Only a non-null throwable adds the stack-trace line; the message line is written
            // regardless.
            Log.e(TAG, "$DIAG_TAG: Exception:", error)
        }
    }

    /**
     * Логирует создание Application.
     */
    fun logApplicationCreate() {
        // Closed by logApplicationCreateEnd, which must use the same phase string.
        startPhase("Application.onCreate()")
    }

    fun logApplicationCreateEnd() {
        endPhase("Application.onCreate()")
    }

    /**
     * Логирует создание Activity.
     */
    fun logActivityCreate() {
        startPhase("MainActivity.onCreate()")
    }

    fun logActivityCreateEnd() {
        endPhase("MainActivity.onCreate()")
    }

    /**
     * Логирует setContent.
     */
    fun logSetContent() {
        startPhase("setContent{}")
    }

    fun logSetContentEnd() {
        endPhase("setContent{}")
    }

    /**
     * Логирует открытие файлового пикера.
     */
    fun logFilePicker() {
        startPhase("FilePicker открытие")
    }

    fun logFilePickerResult(uri: String?) {
        // A null URI is treated as a cancelled pick and closes the phase as failed.
        if (uri != null) {
            log("FilePicker результат: $uri")
            endPhase("FilePicker открытие")
        } else {
            log("FilePicker: пользователь отменил выбор")
            endPhase("FilePicker открытие", success = false)
        }
    }

    /**
     * Логирует начало анализа файла.
     */
    fun logFileAnalysisStart(uri: String) {
        log("Начинаю анализ файла: $uri")
        // The message is logged before the phase starts, so its offset comes before the phase
        // timestamp.
        startPhase("Анализ файла")
    }

    fun logFileAnalysisEnd(success: Boolean, packageName: String? = null, error: String? = null) {
        // On success only packageName is printed, and on failure only error; a null value prints
        // as "null".
        if (success) {
            log("Анализ завершён: $packageName")
        } else {
            // this. is needed because the String? parameter named error would otherwise be called
            // instead of the method.
            this.error("Анализ не удался: $error")
        }
        endPhase("Анализ файла", success)
    }

    /**
     * Логирует итог анализа пакета: число файлов, OBB и подписей, имя пакета и длительность.
     */
    fun logAnalysisResult(fileCount: Int, obbCount: Int, manifestPackage: String?, signatureCount: Int, analysisDuration: Long) {
        log("Результат анализа: файлов=$fileCount, OBB=$obbCount, пакет=$manifestPackage, подписей=$signatureCount, ${analysisDuration}мс")
    }

    /**
     * Записывает сбой: поток и полную трассировку исключения.
     */
    fun saveCrashLog(thread: Thread, throwable: Throwable) {
        // Routes through error(), so a crash is logged with its stack trace only when logging is
        // enabled.
        error("Сбой в потоке ${thread.name}: ${throwable.javaClass.simpleName}", throwable)
    }

    /**
     * Логирует запрос постоянного доступа к файлу.
     */
    fun logTakePersistablePermission(uri: String) {
        startPhase("takePersistableUriPermission")
        // Logged after startPhase, so the URI line's offset falls inside the phase.
        log("URI: $uri")
    }

    fun logTakePersistablePermissionEnd(success: Boolean, error: String? = null) {
        if (!success) {
            // A failed permission is reported as a warning, while the open and copy failures below
            // go to error.
            warn("takePersistableUriPermission не удался: $error")
        }
        endPhase("takePersistableUriPermission", success)
    }

    /**
     * Логирует открытие InputStream из ContentResolver.
     */
    fun logContentResolverOpen(uri: String) {
        startPhase("ContentResolver.openInputStream")
        log("URI: $uri")
    }

    fun logContentResolverOpenEnd(success: Boolean, error: String? = null) {
        if (!success) {
            this.error("openInputStream не удался: $error")
        }
        endPhase("ContentResolver.openInputStream", success)
    }

    /**
     * Логирует копирование во временный кэш.
     */
    fun logCopyToCache(fileName: String, fileSize: Long) {
        startPhase("copyToCache")
        // Integer division truncates: 5,500,000 bytes gives 5 MB, and anything under 1,048,576
        // bytes prints 0 MB.
        log("Файл: $fileName, размер: ${fileSize / 1024 / 1024} MB")
    }

    fun logCopyToCacheEnd(success: Boolean, error: String? = null) {
        if (!success) {
            this.error("copyToCache не удался: $error")
        }
        endPhase("copyToCache", success)
    }

    /**
     * Логирует инициализацию RuStore.
     */
    fun logRuStoreInit() {
        startPhase("RuStoreBillingManager.initialize()")
    }

    fun logRuStoreInitEnd() {
        endPhase("RuStoreBillingManager.initialize()")
    }
}
