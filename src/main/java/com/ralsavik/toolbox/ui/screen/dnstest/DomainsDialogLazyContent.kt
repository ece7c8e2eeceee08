/*
 * Fills the domains dialog's lazy list with one bulleted text row per domain, in list order.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

internal class DomainsDialogLazyContent(
    private val domains: List<String>
) : Function1<LazyListScope, Unit> {
  public override fun invoke(lazyColumn: LazyListScope) {
    // Rows get no explicit key, and every content type is null through the default function.
    lazyColumn.items(domains.size, null, DomainContentType(DomainDefaultContentType, domains)) { index ->
      val domain: String = domains.get(index)
      Text(text = "• " + domain, style = MaterialTheme.typography.bodyMedium)
    }
  }
}
