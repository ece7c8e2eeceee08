/*
 * Theme modes whose next() steps LIGHT to DARK to SYSTEM and wraps back to LIGHT.
 */
package com.ralsavik.toolbox.domain.model

/**
 * 应用主题模式枚举。
 */
enum class ThemeMode {
    /** 强制浅色主题 */
    LIGHT,

    /** 强制深色主题 */
    DARK,

    /** 跟随系统 */
    SYSTEM;

    /**
     * 获取下一个主题模式（用于循环切换）
     */
    fun next(): ThemeMode = when (this) {
        LIGHT -> DARK
        DARK -> SYSTEM
        SYSTEM -> LIGHT
    }
}
