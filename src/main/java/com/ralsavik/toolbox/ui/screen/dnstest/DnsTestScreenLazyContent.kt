/*
 * Builds the DNS test screen's lazy column from the UI state: an intro line, an optional Private
 * DNS warning, the start control, then, when a report exists, a results header, an optional
 * best-server card, one card per result and a tested-domains item, and finally any error and a
 * bottom spacer. The state is read anew on every invocation, so the item set always mirrors its
 * current value. The dialog flag is only passed through to the tested-domains item.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.data.dns.DnsServer
import com.ralsavik.toolbox.data.dns.DnsTestReport
import com.ralsavik.toolbox.data.dns.DnsTestResult

internal class DnsTestScreenLazyContent(
    private val uiState: State<DnsTestUiState>,
    private val context: Context,
    private val viewModel: DnsTestViewModel,
    private val showDomainsDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
  public override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.item {
      Text(
        "Проверка скорости DNS-серверов на популярных доменах Рунета",
        style = MaterialTheme.typography.bodyMedium
      )
    }
    if (uiState.value.dotEnabled) {
      lazyColumn.item { PrivateDnsWarningItem(uiState, context) }
    }
    lazyColumn.item { StartTestItem(viewModel, uiState) }
    // Copied to a local so the null check smart-casts; a State property read cannot.
    val lastReport: DnsTestReport? = uiState.value.lastReport
    if (lastReport != null) {
      lazyColumn.item { Text("Результаты", style = MaterialTheme.typography.titleMedium) }
      val bestServer: DnsServer? = lastReport.bestServer
      if (bestServer != null) {
        lazyColumn.item { BestServerItem(bestServer, lastReport) }
      }
      val results: List<DnsTestResult> = lastReport.results
      // Rows have no key, so they are tracked by position.
      lazyColumn.items(results.size, null, DnsResultContentType(results)) { index ->
        val result: DnsTestResult = results.get(index)
        // Rows are numbered from 1; the best server's row is highlighted
        DnsResultCard(result, index + 1, result.server == lastReport.bestServer)
      }
      lazyColumn.item { TestedDomainsItem(showDomainsDialog, lastReport) }
    }
    val error: String? = uiState.value.error
    if (error != null) {
      lazyColumn.item { ErrorItem(error) }
    }
    lazyColumn.item { Spacer(Modifier.height(16.dp)) }
  }
}
