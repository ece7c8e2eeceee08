/*
 * Singleton function that returns null whatever item it receives, null included.
 */
package com.ralsavik.toolbox.ui.screen.analytics

object AnalyticsScreenNullItemContentType : (Any?) -> Nothing? { override fun invoke(it: Any?) = null }
