/*
 * Analyzes a picked package file in a fixed order. It keeps read access to the URI, marks the UI
 * as analyzing, and parses the package into the view model's current bundle. It then checks
 * compatibility and pushes either the results or an error into the UI state. Each stage is logged
 * through DiagnosticLogger.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.ralsavik.toolbox.util.DiagnosticLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Анализирует выбранный файл пакета.
 */
suspend fun InstallerViewModel.analyzeSelectedPackage(uri: Uri) {
    val uriString = uri.toString()
    
    // DIAGNOSTIC: Начало анализа
    DiagnosticLogger.logTakePersistablePermission(uriString)
    
    // Сохраняем permission в IO потоке
    withContext(Dispatchers.IO) {
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
    }

    try {
        // DIAGNOSTIC: Старт UI update
        DiagnosticLogger.log("Обновляем UI state - начинаем анализ")
        
        updateState(DefaultStepsStateUpdate)

        // Выполняем анализ
        DiagnosticLogger.log("Вызываем analyzePackage()...")
        currentBundle = analyzePackage(uri)
        DiagnosticLogger.log("analyzePackage() завершён")
        // A null bundle skips the compatibility check. The UI update then gets nulls and leaves
        // isReady false, and the end log still reports success with no package name.
        val bundle = currentBundle

        // Проверяем совместимость и подпись
        DiagnosticLogger.log("Вызываем checkCompatibility()...")
        val compatibility = bundle?.let { checkCompatibility(it) }
        DiagnosticLogger.log("checkCompatibility() завершён")

        // DIAGNOSTIC: Обновление UI с результатами
        DiagnosticLogger.log("Обновляем UI state с результатами")
        
        updateState(
            PackageSelectedUiUpdate(
                compatibility = compatibility,
                bundle = bundle,
                model = this
            )
        )
        DiagnosticLogger.logFileAnalysisEnd(
            success = true, 
            packageName = bundle?.manifest?.packageName
        )
    } catch (e: Exception) {
        Log.e("InstallerViewModel", "Error analyzing package", e)
        DiagnosticLogger.errorPhase("Анализ файла", e)
        DiagnosticLogger.logFileAnalysisEnd(
            success = false, 
            error = "${e.javaClass.simpleName}: ${e.message}"
        )
        updateState(
            PackageSelectedErrorUpdate(
                e = e
            )
        )
    }
}
