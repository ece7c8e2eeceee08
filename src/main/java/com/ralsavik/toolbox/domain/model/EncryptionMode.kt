package com.ralsavik.toolbox.domain.model

/**
 * BT 加密模式
 *
 * DISABLED: 仅明文 BT 连接。
 * ENABLED: 优先加密，回退明文。
 * FORCED: 仅加密 BT 连接。
 */
enum class EncryptionMode {
    DISABLED,
    ENABLED,
    FORCED
}
