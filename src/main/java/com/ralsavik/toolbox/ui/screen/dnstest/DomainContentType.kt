/*
 * Returns the content type the lambda assigns to the domain at a given index.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

class DomainContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? = contentType(items.get(index))
}
