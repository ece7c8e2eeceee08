/*
 * Shows the best DNS server as a lazy list item through BestServerCard.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralsavik.toolbox.data.dns.DnsServer
import com.ralsavik.toolbox.data.dns.DnsTestReport

/**
 * Best Server Item
 */
@Composable
internal fun LazyItemScope.BestServerItem(
    bestServer: DnsServer,
    report: DnsTestReport
) {
    // The average time comes from the first result whose server equals bestServer, and first
    // throws when none matches.
    BestServerCard(
        bestServer.name,
        bestServer.emoji,
        report.results.first { it.server == bestServer }.averageTimeMs
    )
}
