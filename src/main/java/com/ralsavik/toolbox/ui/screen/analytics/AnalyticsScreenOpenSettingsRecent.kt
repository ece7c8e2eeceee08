/*
 * Captures a Context and forwards each package name to openAppSettings, like
 * AnalyticsScreenOpenSettings.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context

internal class AnalyticsScreenOpenSettingsRecent(private val context: Context) : (String) -> Unit {
    override fun invoke(pkg: String) { openAppSettings(context, pkg) }
}
