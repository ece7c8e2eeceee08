package com.ralsavik.toolbox.ui.screen.installer

// Resets the screen to the default steps while the selected file is analyzed.
internal object DefaultStepsStateUpdate : (InstallerUiState) -> InstallerUiState {
    /**
     * Only the first step gets the analyzing text; old readiness, errors and status are cleared.
     */
    override fun invoke(current: InstallerUiState): InstallerUiState = current.copy(
        steps = InstallerStep.defaultSteps().mapIndexed { index, step ->
            if (index == 0) step.copy(status = "Анализируем выбранный файл...") else step
        },
        isReady = false,
        error = null,
        statusMessage = null,
        isAnalyzing = true
    )
}
