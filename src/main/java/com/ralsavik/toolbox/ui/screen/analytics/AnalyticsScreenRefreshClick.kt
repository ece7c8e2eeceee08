/*
 * Click handler that holds the view model and calls refresh on each invocation.
 */
package com.ralsavik.toolbox.ui.screen.analytics

internal class AnalyticsScreenRefreshClick(private val viewModel: AnalyticsViewModel) : () -> Unit {
    override fun invoke() { viewModel.refresh() }
}
