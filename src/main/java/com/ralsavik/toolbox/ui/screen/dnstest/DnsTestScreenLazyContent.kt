package com.ralsavik.toolbox.ui.screen.dnstest

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ralsavik.toolbox.data.dns.DnsServer
import com.ralsavik.toolbox.data.dns.DnsTestReport
import com.ralsavik.toolbox.data.dns.DnsTestResult

internal class DnsTestScreenLazyContent(
    private val uiState: State<DnsTestUiState>,
    private val context: Context,
    private val viewModel: DnsTestViewModel,
    private val showDomainsDialog: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
  /**
   * Call order is display order. Each item call appends a row, and a condition that fails adds no
   * row at all rather than an empty one.
   */
  public override fun invoke(scope: LazyListScope) {
    val lazyColumn: LazyListScope = scope
    lazyColumn.item(content = `ComposableSingletons$DnsTestScreenKt`.INSTANCE.`getLambda_5$app_release`() as @Composable LazyItemScope.() -> Unit)
    if (uiState.value.dotEnabled) {
      lazyColumn.item(content = composableLambdaInstance(1706811489, true, `DnsTestScreenKt$DnsTestScreen$2$1$1`(uiState, context)) as @Composable LazyItemScope.() -> Unit)
    }
    lazyColumn.item(content = composableLambdaInstance(-894249467, true, `DnsTestScreenKt$DnsTestScreen$2$1$2`(viewModel, uiState)) as @Composable LazyItemScope.() -> Unit)
    // Read once into a local so the null check and smart cast cover every later use of the report.
    val lastReport: DnsTestReport? = uiState.value.lastReport
    if (lastReport != null) {
      lazyColumn.item(content = `ComposableSingletons$DnsTestScreenKt`.INSTANCE.`getLambda_6$app_release`() as @Composable LazyItemScope.() -> Unit)
      val bestServer: DnsServer? = lastReport.bestServer
      if (bestServer != null) {
        lazyColumn.item(content = composableLambdaInstance(-592886453, true, `DnsTestScreenKt$DnsTestScreen$2$1$3$1$1`(bestServer, lastReport)) as @Composable LazyItemScope.() -> Unit)
      }
      val results: List<DnsTestResult> = lastReport.results
      // No key is given, so rows are tracked by position. A reordered result list reuses row state
      // by index.
      lazyColumn.items(results.size, null, DnsResultContentTypeLambda(results)) { index ->
        val result: DnsTestResult = results.get(index)
        // Rows are numbered from 1; the best server's row is highlighted
        DnsResultCard(result, index + 1, result.server == lastReport.bestServer)
      }
      lazyColumn.item(content = composableLambdaInstance(1396710075, true, `DnsTestScreenKt$DnsTestScreen$2$1$3$3`(showDomainsDialog, lastReport)) as @Composable LazyItemScope.() -> Unit)
    }
    // The error row does not depend on the report, so both can appear together.
    val error: String? = uiState.value.error
    if (error != null) {
      lazyColumn.item(content = composableLambdaInstance(122332965, true, `DnsTestScreenKt$DnsTestScreen$2$1$4$1`(error)) as @Composable LazyItemScope.() -> Unit)
    }
    // Always appended last, whatever the state.
    lazyColumn.item(content = `ComposableSingletons$DnsTestScreenKt`.INSTANCE.`getLambda_7$app_release`() as @Composable LazyItemScope.() -> Unit)
  }
}
