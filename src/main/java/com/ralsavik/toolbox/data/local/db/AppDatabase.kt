/*
 * Room database holding operation logs and DNS test history at schema version 2, with enum columns
 * mapped through Converters.
 */
package com.ralsavik.toolbox.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.ralsavik.toolbox.data.dns.DnsTestHistoryDao
import com.ralsavik.toolbox.data.dns.DnsTestHistoryEntity
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity

/**
 * Room 数据库定义。
 */
@Database(
    entities = [
        OperationLogEntryEntity::class,
        DnsTestHistoryEntity::class
    ],
    version = 2,
    exportSchema = true
)
/**
 * Registers the enum-to-name conversions for every DAO and entity in this database.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun operationLogDao(): OperationLogDao
    abstract fun dnsTestHistoryDao(): DnsTestHistoryDao
}
