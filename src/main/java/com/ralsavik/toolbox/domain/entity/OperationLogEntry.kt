/*
 * Holds one operation log record as a plain class without Room annotations.
 */
package com.ralsavik.toolbox.domain.entity

data class OperationLogEntry(
    val id: Long = 0,
    val timestamp: Long,
    val type: OperationType,
    val status: OperationStatus,
    val message: String,
    val packageName: String?,
    val extra: String?
)
