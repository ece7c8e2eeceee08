/*
 * Holds one app's tracker detection result and derives summaries from it on each access.
 * hasTrackers also checks the two deprecated string lists, so an instance filled only through them
 * reports true. In that case totalTrackersCount is still 0 and the category views are empty,
 * because those read only detectedTrackers. categoryStats has keys only for categories that occur,
 * with no zero entries.
 */
package com.ralsavik.toolbox.domain.model

import com.ralsavik.toolbox.data.remote.trackers.TrackerCategory
import com.ralsavik.toolbox.data.remote.trackers.TrackerDefinition

/**
 * 应用跟踪器信息
 *
 * 包含应用的跟踪器检测结果。
 */
data class TrackerInfo(
    val packageName: String,
    val label: String,
    /**
     * 检测到的跟踪器定义列表
     */
    val detectedTrackers: List<TrackerDefinition> = emptyList(),
    /**
     * @deprecated 使用 detectedTrackers 获取完整信息，兼容性字段
     */
    @Deprecated("Use detectedTrackers instead")
    val trackerPackages: List<String> = emptyList(),
    /**
     * @deprecated 使用 detectedTrackers 获取完整信息，兼容性字段
     */
    @Deprecated("Use detectedTrackers instead")
    val trackerLibraries: List<String> = emptyList()
) {
    /**
     * 是否包含任何跟踪器
     */
    val hasTrackers: Boolean
        get() = detectedTrackers.isNotEmpty() || trackerPackages.isNotEmpty() || trackerLibraries.isNotEmpty()

    /**
     * 检测到的跟踪器总数
     */
    val totalTrackersCount: Int
        get() = detectedTrackers.size

    /**
     * 跟踪器分类统计
     */
    val categoryStats: Map<TrackerCategory, Int>
        get() = detectedTrackers.groupingBy { it.category }.eachCount()

    /**
     * 获取指定分类的跟踪器
     */
    fun getTrackersByCategory(category: TrackerCategory): List<TrackerDefinition> {
        // The result keeps the detection order, and a category with no matches gives an empty
        // list.
        return detectedTrackers.filter { it.category == category }
    }
}
