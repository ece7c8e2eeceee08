/*
 * Content-type function that ignores its argument and always yields null.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

object DomainDefaultContentType : Function1<Any?, Nothing?> {
  public override fun invoke(item: Any?): Nothing? = null
}
