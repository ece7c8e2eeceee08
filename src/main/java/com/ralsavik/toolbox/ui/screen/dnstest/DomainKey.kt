/*
 * Derives a row key from the domain string at the given index.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

class DomainKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any = key(items.get(index))
}
