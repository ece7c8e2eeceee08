package com.ralsavik.toolbox.domain.model

/**
 * 残留文件记录
 */
data class ResidualFile(
    val packageName: String,
    val label: String?,
    val path: String,
    val sizeBytes: Long
)
