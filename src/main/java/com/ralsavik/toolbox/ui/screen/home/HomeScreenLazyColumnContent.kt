/*
 * Fills the home screen's lazy list by adding five items in a fixed top-to-bottom order: quick
 * actions, APK catalog card, DNS test card, tools header and tools grid. Each navigation callback
 * given to the constructor is passed unchanged to the one child that uses it. Only the dashboard
 * callback has a default, an empty lambda.
 */
package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.foundation.lazy.LazyListScope

/**
 * The `LazyColumn` body of the home screen.
 *
 * Delegates to [QuickActionsSection], [ApkCatalogCard], [DnsTestCard],
 * the tools header and [ToolsGrid] for content.
 */
internal class HomeScreenLazyColumnContent(
    private val onNavigateToInstaller: () -> Unit,
    private val onNavigateToSecurity: () -> Unit,
    private val onNavigateToWebSources: () -> Unit,
    private val onNavigateToDnsTest: () -> Unit,
    private val onNavigateToApps: () -> Unit,
    private val onNavigateToAnalytics: () -> Unit,
    private val onNavigateToLogs: () -> Unit,
    private val onNavigateToDashboard: () -> Unit = {},
) : (LazyListScope) -> Unit {

    // Because the class is a (LazyListScope) -> Unit, an instance can be handed to a LazyColumn as
    // its content.
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            item {
                QuickActionsSection(
                    onNavigateToInstaller = onNavigateToInstaller,
                    onNavigateToSecurity = onNavigateToSecurity
                )
            }

            item {
                ApkCatalogCard(
                    onNavigateToWebSources = onNavigateToWebSources
                )
            }

            item {
                DnsTestCard(onNavigateToDnsTest = onNavigateToDnsTest)
            }

            // Uses prebuilt item content from HomeScreenLambdas instead of an inline lambda.
            item(content = HomeScreenLambdas.toolsHeader)

            item {
                ToolsGrid(
                    onNavigateToApps = onNavigateToApps,
                    onNavigateToAnalytics = onNavigateToAnalytics,
                    onNavigateToLogs = onNavigateToLogs,
                    onNavigateToDashboard = onNavigateToDashboard
                )
            }
        }
    }
}
