/*
 * Stores OperationType and OperationStatus enums as their constant names and restores them by
 * name.
 */
package com.ralsavik.toolbox.data.local.db

import androidx.room.TypeConverter
import com.ralsavik.toolbox.domain.entity.OperationStatus
import com.ralsavik.toolbox.domain.entity.OperationType

/**
 * 简单的类型转换器。
 */
class Converters {
    @TypeConverter
    fun fromType(type: OperationType): String = type.name

    /**
     * valueOf throws IllegalArgumentException if a stored name matches no constant, such as after
     * a rename.
     */
    @TypeConverter
    fun toType(value: String): OperationType = OperationType.valueOf(value)

    @TypeConverter
    fun fromStatus(status: OperationStatus): String = status.name

    @TypeConverter
    fun toStatus(value: String): OperationStatus = OperationStatus.valueOf(value)
}
