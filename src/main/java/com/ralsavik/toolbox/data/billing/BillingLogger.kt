/*
 * Collects billing log messages into a rolling list of at most 50 timestamped entries, exposed
 * read-only through the logs StateFlow, and mirrors them to the Android log under the tag
 * BillingLogger. Each level method passes its message to addLog, which builds a LogEntry and
 * publishes a new list. Every level method except e() does nothing unless isDebug is true.
 */
package com.ralsavik.toolbox.data.billing

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 账单日志管理器
 */
object BillingLogger {
    /**
     * Cap on the kept entries; the oldest is dropped first.
     */
    private const val MAX_LOGS = 50
    
    // 日志记录开关（当前关闭）
    private val isDebug = false
    
    data class LogEntry(
        val timestamp: String,
        val level: LogLevel,
        val message: String
    )
    
    enum class LogLevel {
        DEBUG, INFO, WARNING, ERROR, SUCCESS
    }
    
    private val dateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
    
    /**
     * Only addLog and clear write this.
     */
    private val _logs = MutableStateFlow<List<LogEntry>>(emptyList())
    val logs: StateFlow<List<LogEntry>> = _logs.asStateFlow()
    
    fun d(message: String) {
        if (isDebug) {
            addLog(LogLevel.DEBUG, message)
            Log.d("BillingLogger", message)
        }
    }
    
    fun i(message: String) {
        if (isDebug) {
            addLog(LogLevel.INFO, message)
            Log.i("BillingLogger", message)
        }
    }
    
    fun w(message: String) {
        if (isDebug) {
            addLog(LogLevel.WARNING, message)
            Log.w("BillingLogger", message)
        }
    }
    
    fun e(message: String) {
        Log.e("BillingLogger", message)  // 错误日志始终输出
        if (isDebug) {
            addLog(LogLevel.ERROR, message)
        }
    }
    
    fun success(message: String) {
        if (isDebug) {
            addLog(LogLevel.SUCCESS, message)
            Log.i("BillingLogger", "✓ $message")
        }
    }
    
    private fun addLog(level: LogLevel, message: String) {
        // 日志记录关闭时不记录
        if (!isDebug) return
        
        val timestamp = dateFormat.format(Date())
        val entry = LogEntry(timestamp, level, message)
        
        // Works on a copy and then assigns a new list, so collectors of logs see a changed value.
        val currentLogs = _logs.value.toMutableList()
        currentLogs.add(entry)
        
        // 限制日志数量
        if (currentLogs.size > MAX_LOGS) {
            // At most one entry is over the limit per call, so one removal suffices: adding the
            // 51st entry drops entry 0.
            currentLogs.removeAt(0)
        }
        
        _logs.value = currentLogs
    }
    
    /**
     * Empties the kept history; Logcat output is not affected.
     */
    fun clear() {
        _logs.value = emptyList()
    }
}
