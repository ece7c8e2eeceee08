/*
 * Operation kinds shown in the log UI, mapped from domain operation types.
 */
package com.ralsavik.toolbox.ui.screen.logs

/**
 * Типы операций в логе.
 */
enum class LogOperation {
    INSTALL,
    UNINSTALL,
    BACKUP,
    RESTORE,
    PATCH,
    INSPECT,
    MAINTENANCE,
    SYSTEM,
    DOWNLOAD,
    DNS_TEST,
    CATALOG_SEARCH,
    CRASH
}
