/*
 * Room queries over the dns_test_history table, which holds one row per DNS test run. It offers a
 * live newest-first feed, the newest single row, inserts that replace on a primary-key clash, and
 * deletes by age or of every row.
 */
package com.ralsavik.toolbox.data.dns

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * DAO для работы с историей тестов DNS
 */
@Dao
interface DnsTestHistoryDao {
    /**
     * Re-emits whenever the table changes and caps the list at the 50 newest rows.
     */
    @Query("SELECT * FROM dns_test_history ORDER BY timestamp DESC LIMIT 50")
    fun getRecentHistory(): Flow<List<DnsTestHistoryEntity>>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM dns_test_history ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastTest(): DnsTestHistoryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: DnsTestHistoryEntity)

    /**
     * The cutoff is exclusive: a row whose timestamp equals olderThan is kept.
     */
    @Query("DELETE FROM dns_test_history WHERE timestamp < :olderThan")
    suspend fun deleteOlderThan(olderThan: Long)

    @Query("DELETE FROM dns_test_history")
    suspend fun clearAll()

    @Query("SELECT COUNT(*) FROM dns_test_history")
    suspend fun getCount(): Int
}
