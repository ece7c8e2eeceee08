/*
 * Reads, inserts and deletes rows in the operation_logs table, and exposes reads as Flows that
 * re-emit when the table changes.
 */
package com.ralsavik.toolbox.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ralsavik.toolbox.domain.entity.OperationLogEntryEntity
import kotlinx.coroutines.flow.Flow

/**
 * 操作日志 DAO。
 */
@Dao
interface OperationLogDao {

    /**
     * Newest first; with the default limit of 100, only the latest 100 entries are returned.
     */
    @Query("SELECT * FROM operation_logs ORDER BY timestampMillis DESC LIMIT :limit")
    fun observeLatest(limit: Int = 100): Flow<List<OperationLogEntryEntity>>

    @Query("SELECT * FROM operation_logs ORDER BY timestampMillis DESC")
    fun getAll(): Flow<List<OperationLogEntryEntity>>

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: OperationLogEntryEntity)

    @Query("DELETE FROM operation_logs")
    suspend fun deleteAll()

    @Query("DELETE FROM operation_logs WHERE timestampMillis < :threshold")
    suspend fun deleteOlderThan(threshold: Long)

    @Query("DELETE FROM operation_logs WHERE id = :id")
    suspend fun deleteById(id: Long)
}
