package com.ralsavik.toolbox.ui.screen.installer

/**
 * Информация о подписи APK для отображения.
 */
data class SignatureInfoUi(
    val signer: String,
    val md5: String,
    val sha256: String
)
