package com.ralsavik.toolbox.data.remote.trackers

/**
 * Описание трекера
 */
data class TrackerDefinition(
    val identifier: String,
    val name: String,
    val category: TrackerCategory,
    val description: String
)
