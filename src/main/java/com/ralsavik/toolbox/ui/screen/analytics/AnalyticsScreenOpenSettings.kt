/*
 * Captures a Context and hands each package name it receives to openAppSettings.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context

internal class AnalyticsScreenOpenSettings(private val context: Context) : (String) -> Unit {
    override fun invoke(pkg: String) { openAppSettings(context, pkg) }
}
