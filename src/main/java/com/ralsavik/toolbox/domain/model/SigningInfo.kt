package com.ralsavik.toolbox.domain.model

/**
 * 证书指纹信息（MD5 / SHA-256）
 */
data class SigningInfo(
    val signer: String,
    val certificateMd5: String,
    val certificateSha256: String
)
