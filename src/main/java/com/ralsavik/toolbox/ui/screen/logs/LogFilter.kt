/*
 * Log list filters; SUCCESS and FAILED select by outcome, not by operation.
 */
package com.ralsavik.toolbox.ui.screen.logs

/**
 * Фильтры логов.
 */
enum class LogFilter {
    ALL,
    INSTALL,
    UNINSTALL,
    BACKUP,
    DOWNLOAD,
    CRASH,
    SUCCESS,
    FAILED
}
