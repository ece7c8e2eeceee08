/*
 * Singleton no-argument callback that does nothing, usable wherever an empty handler fits.
 */
package com.ralsavik.toolbox.ui.screen.analytics

internal object AnalyticsScreenNoOpLambda : () -> Unit { override fun invoke() {} }
