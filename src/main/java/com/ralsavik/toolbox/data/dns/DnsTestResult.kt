/*
 * Summarizes one DNS server's timing and success counts across tested domains.
 */
package com.ralsavik.toolbox.data.dns

data class DnsTestResult(
    val server: DnsServer,
    val averageTimeMs: Long,
    val minTimeMs: Long,
    val maxTimeMs: Long,
    val successCount: Int,
    val failCount: Int,
    val testedDomains: Int,
)
