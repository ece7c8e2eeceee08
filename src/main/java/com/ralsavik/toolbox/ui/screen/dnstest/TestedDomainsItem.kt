/*
 * Full-width text button that sets the caller's domains-dialog flag to true. Its label shows how
 * many domains the report tested.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.ralsavik.toolbox.data.dns.DnsTestReport

/**
 * Tested Domains Button Item
 */
@Composable
internal fun LazyItemScope.TestedDomainsItem(
    showDomainsDialog: MutableState<Boolean>,
    report: DnsTestReport
) {
    TextButton(
        onClick = { showDomainsDialog.value = true },
        modifier = Modifier.fillMaxWidth()
    ) {
        // The Russian label offers to show the test domains and ends with their count, so a report
        // with 12 domains ends in (12).
        Text("Показать тестовые домены (${report.testedDomains.size})")
    }
}
