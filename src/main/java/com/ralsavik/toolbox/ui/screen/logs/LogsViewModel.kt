package com.ralsavik.toolbox.ui.screen.logs

import com.ralsavik.toolbox.domain.entity.OperationType

/**
 * Сопоставляет тип операции из domain-слоя с типом операции в UI-логе.
 */
internal fun OperationType.toLogOperation(): LogOperation = when (this) {
    // No else branch, so a new OperationType fails to compile until it is mapped here.
    OperationType.INSTALL -> LogOperation.INSTALL
    OperationType.UNINSTALL -> LogOperation.UNINSTALL
    // Exports are grouped with backups in the log.
    OperationType.EXPORT -> LogOperation.BACKUP
    // SIGN shares PATCH here, and only toDisplayName keeps the two apart.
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
    // Each type gets its own label, including those merged in toLogOperation.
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
