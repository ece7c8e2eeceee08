package com.ralsavik.toolbox.domain.model

/**
 * 文件下载优先级
 */
enum class FilePriority(val value: Int) {
    /**
     * Ordinal and value differ (HIGH is ordinal 3 but value 7), so map by value.
     */
    SKIP(0),      // 跳过下载（do not download）
    LOW(1),       // 低优先级
    NORMAL(4),    // 正常优先级
    HIGH(7);      // 高优先级
}
