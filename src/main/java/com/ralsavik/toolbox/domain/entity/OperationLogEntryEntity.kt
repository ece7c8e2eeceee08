package com.ralsavik.toolbox.domain.entity

/**
 * Mirrors OperationLogEntry field for field, so a change to one needs the same change here.
 */
data class OperationLogEntryEntity(
    val id: Long = 0,
    val timestamp: Long,
    val type: OperationType,
    val status: OperationStatus,
    val message: String,
    val packageName: String?,
    val extra: String?
)
