package com.ralsavik.toolbox.ui.screen.dnstest

import com.ralsavik.toolbox.data.dns.DnsTestResult

// Content type of a result row; all rows share the same (null) type
class DnsResultContentType(
    private val items: List<DnsTestResult>
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    // An out-of-range index still throws IndexOutOfBoundsException before null is returned.
    items.get(index)
    return null
  }
}
