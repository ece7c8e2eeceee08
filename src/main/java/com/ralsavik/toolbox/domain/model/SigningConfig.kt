package com.ralsavik.toolbox.domain.model

/**
 * 签名配置
 */
data class SigningConfig(
    val type: SigningConfigType,
    val alias: String? = null,
    val password: String? = null,
    val keystorePath: String? = null,
    val certificateSha256: String? = null
)
