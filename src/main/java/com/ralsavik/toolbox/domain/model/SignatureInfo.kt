package com.ralsavik.toolbox.domain.model

/**
 * 签名信息
 */
data class SignatureInfo(
    val signer: String,
    val sha256: String
)
