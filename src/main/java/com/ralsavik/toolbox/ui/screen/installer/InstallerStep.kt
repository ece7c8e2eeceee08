/*
 * Describes one installer step by title, subtitle and optional status text.
 */
package com.ralsavik.toolbox.ui.screen.installer

data class InstallerStep(val title: String, val subtitle: String, val status: String? = null) {
    companion object {
        /**
         * Builds the three starting steps, each with its status left null.
         */
        fun defaultSteps() = listOf(
            InstallerStep("Определяем формат", "APK / APKS / XAPK / APKM"),
            InstallerStep("Проверяем подпись", "Предупреждаем о несовпадении"),
            InstallerStep("Анализируем совместимость", "ABI, SDK, языки, Play Protect")
        )
    }
}
