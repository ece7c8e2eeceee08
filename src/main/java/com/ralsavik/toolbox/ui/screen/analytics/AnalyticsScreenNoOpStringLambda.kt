/*
 * Singleton callback taking a String that ignores its argument and does nothing.
 */
package com.ralsavik.toolbox.ui.screen.analytics

internal object AnalyticsScreenNoOpStringLambda : (String) -> Unit { override fun invoke(it: String) {} }
