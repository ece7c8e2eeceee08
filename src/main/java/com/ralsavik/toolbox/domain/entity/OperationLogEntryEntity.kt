/*
 * Room row for the operation_logs table, with the same fields as the plain log entry.
 */
package com.ralsavik.toolbox.domain.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "operation_logs")
data class OperationLogEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "timestampMillis") val timestamp: Long,
    val type: OperationType,
    val status: OperationStatus,
    val message: String,
    val packageName: String?,
    val extra: String?
)
