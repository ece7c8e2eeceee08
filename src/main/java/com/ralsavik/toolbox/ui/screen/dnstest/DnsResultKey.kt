/*
 * Computes a row key by handing the index and its result to the key lambda.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import com.ralsavik.toolbox.data.dns.DnsTestResult

class DnsResultKey(
    private val key: (Int, DnsTestResult) -> Any,
    private val items: List<DnsTestResult>
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(index, items.get(index))
}
