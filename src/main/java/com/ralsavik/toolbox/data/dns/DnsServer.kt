package com.ralsavik.toolbox.data.dns

/**
 * Модель DNS-сервера
 */
data class DnsServer(
    val name: String,                // Название сервера
    val primaryIp: String,           // Основной IP адрес
    val secondaryIp: String? = null, // Дополнительный IP (опционально)
    val description: String,         // Описание
    val emoji: String,               // Иконка
    val isPopularInRussia: Boolean = false // Российский сервер
)
