/*
 * Sets the state's error to a fixed export-failure prefix followed by the throwable's localized
 * message.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal class ExportErrorStateUpdate(private val e: Throwable) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(current: InstallerUiState): InstallerUiState = current.copy(
        error = "Ошибка экспорта: ${e.localizedMessage}"
    )
}
