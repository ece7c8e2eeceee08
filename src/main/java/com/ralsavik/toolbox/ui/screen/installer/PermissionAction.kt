package com.ralsavik.toolbox.ui.screen.installer

/**
 * Действия, требующие разрешения.
 */
enum class PermissionAction {
    /** Разрешение на выбор файла */
    PICK_FILE,

    /** Разрешение на установку APK */
    INSTALL,

    /** Открыть системные настройки «Установка неизвестных приложений» */
    OPEN_SETTINGS
}
