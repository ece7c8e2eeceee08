package com.ralsavik.toolbox.data.dns

/**
 * Отчёт по всем тестам
 */
data class DnsTestReport(
    val timestamp: Long = System.currentTimeMillis(),
    val results: List<DnsTestResult>,
    val bestServer: DnsServer?,
    val testedDomains: List<String>,
    val dotEnabled: Boolean
)
