/*
 * Enumerates the two kinds of signing setup a SigningConfig can hold.
 */
package com.ralsavik.toolbox.domain.model

/**
 * 签名配置类型
 */
enum class SigningConfigType {
    BUILTIN,
    CUSTOM
}
