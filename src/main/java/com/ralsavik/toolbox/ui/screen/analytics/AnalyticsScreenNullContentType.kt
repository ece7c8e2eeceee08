/*
 * Singleton content-type function that returns null for every argument, null included.
 */
package com.ralsavik.toolbox.ui.screen.analytics

object AnalyticsScreenNullContentType : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
