package com.ralsavik.toolbox.ui.screen.logs

/**
 * Запись в логе операции.
 */
data class LogEntry(
    val id: Int,
    val operation: LogOperation,
    val operationName: String,
    val packageName: String,
    val message: String,
    val success: Boolean,
    val timestamp: Long,
    val fullTimestamp: String,
    val timeFormatted: String,
    val duration: Long = 0,
    val extra: String? = null
)
