/*
 * Ends analysis with a failure: clears the analyzing and ready flags and builds a message with
 * retry hints, using fallback text when the exception has no message.
 */
package com.ralsavik.toolbox.ui.screen.installer

internal class PackageSelectedErrorUpdate(
    private val e: Exception
) : (InstallerUiState) -> InstallerUiState {
    override fun invoke(current: InstallerUiState): InstallerUiState =
        current.copy(
            isAnalyzing = false,
            isReady = false,
            error = "Ошибка анализа файла: ${e.message ?: "Неизвестная ошибка"}" +
                    "\n\nПопробуйте:\n" +
                    "• Выбрать файл заново\n" +
                    "• Освободить место в памяти\n" +
                    "• Перезапустить приложение"
        )
}
