package com.ralsavik.toolbox.data.dns

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Сущность для хранения истории тестов DNS
 */
@Entity(tableName = "dns_test_history")
data class DnsTestHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val timestamp: Long,              // Время теста
    val bestServerName: String,       // Название лучшего сервера
    val bestServerTime: Long,         // Время лучшего сервера
    val totalServers: Int,            // Всего серверов проверено
    val successfulTests: Int,         // Успешных тестов
    val dotEnabled: Boolean,          // DNS-over-TLS включен
    val resultsJson: String           // JSON с результатами всех серверов
)
