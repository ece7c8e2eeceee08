package com.ralsavik.toolbox.domain.model

/**
 * 残留清理结果报告
 */
data class ResidualCleanupReport(
    val totalSize: Long,
    val items: List<ResidualFile>
)
