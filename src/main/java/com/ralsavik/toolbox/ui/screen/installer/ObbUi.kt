package com.ralsavik.toolbox.ui.screen.installer

/**
 * Модель для отображения OBB-файла.
 */
data class ObbUi(
    val name: String,
    val sizeLabel: String,
    val targetPath: String,
    val localPath: String
)
