/*
 * Immutable UI state whose defaults mean idle: not running, zero progress, no report, no error,
 * DoT off.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import com.ralsavik.toolbox.data.dns.DnsTestReport

data class DnsTestUiState(
    val isRunning: Boolean = false,
    val progress: Float = 0f,
    val progressText: String = "",
    val lastReport: DnsTestReport? = null,
    val error: String? = null,
    val dotEnabled: Boolean = false,
    val dotServerName: String? = null
)
