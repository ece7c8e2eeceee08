/*
 * Pairs a reclaimable byte count with the apps judged heavy, each carrying its size in bytes.
 */
package com.ralsavik.toolbox.domain.model

/**
 * 存储减压建议数据模型
 */
data class StorageReliefSuggestion(
    val reclaimableBytes: Long,
    val heavyApps: List<HeavyApp>
) {
    data class HeavyApp(
        val packageName: String,
        val label: String,
        val sizeBytes: Long
    )
}
