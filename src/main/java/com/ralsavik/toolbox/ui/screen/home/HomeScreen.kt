package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.InstallMobile
import androidx.compose.material.icons.outlined.QueryStats
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.navigation.AppDestination

/**
 * Start screen: quick actions, the APK catalogue and DNS test cards, and the tools grid. Each
 * callback opens its destination.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onNavigateToInstaller: () -> Unit,
    onNavigateToSecurityCenter: () -> Unit,
    onNavigateToApps: () -> Unit,
    onNavigateToAnalytics: () -> Unit,
    onNavigateToLogs: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToWebSources: () -> Unit = NavigateToWebSourcesNoOp,
    onNavigateToDnsTest: () -> Unit = NavigateToDnsTestNoOp,
    onNavigateToDashboard: () -> Unit = {}
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = HomeScreenLambdas.title,
                actions = {
                    IconButton(onClick = onNavigateToSettings, content = HomeScreenLambdas.settingsIcon)
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = HomeScreenLazyColumnContent(
                onNavigateToInstaller = onNavigateToInstaller,
                onNavigateToSecurity = onNavigateToSecurityCenter,
                onNavigateToWebSources = onNavigateToWebSources,
                onNavigateToDnsTest = onNavigateToDnsTest,
                onNavigateToApps = onNavigateToApps,
                onNavigateToAnalytics = onNavigateToAnalytics,
                onNavigateToLogs = onNavigateToLogs,
                onNavigateToDashboard = onNavigateToDashboard
            )
        )
    }
}

/**
 * Two large actions: install a package file and open the security centre.
 */
@Composable
internal fun QuickActionsSection(
    onNavigateToInstaller: () -> Unit,
    onNavigateToSecurity: () -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        ActionCard(
            title = stringResource(R.string.installer_title),
            subtitle = stringResource(R.string.dashboard_install_formats),
            icon = Icons.Outlined.InstallMobile,
            onClick = onNavigateToInstaller,
            modifier = Modifier.weight(1f)
        )
        ActionCard(
            title = stringResource(R.string.security_center_title),
            subtitle = stringResource(R.string.dashboard_vt_action),
            icon = Icons.Outlined.Security,
            onClick = onNavigateToSecurity,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Opens the web catalogues of APK files.
 */
@Composable
internal fun ApkCatalogCard(onNavigateToWebSources: () -> Unit) {
    ActionCard(
        title = stringResource(R.string.web_sources_title),
        subtitle = stringResource(R.string.dashboard_instructor_step_search),
        icon = Icons.Outlined.CloudDownload,
        onClick = onNavigateToWebSources,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Opens the DNS server test.
 */
@Composable
internal fun DnsTestCard(onNavigateToDnsTest: () -> Unit) {
    ActionCard(
        title = stringResource(R.string.dns_test_title),
        subtitle = "Скорость и доступность DNS-серверов",
        icon = Icons.Outlined.Speed,
        onClick = onNavigateToDnsTest,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * The tools as [ToolShortcut] tiles in one row.
 */
@Composable
internal fun ToolsGrid(
    onNavigateToApps: () -> Unit,
    onNavigateToAnalytics: () -> Unit,
    onNavigateToLogs: () -> Unit,
    onNavigateToDashboard: () -> Unit = {}
) {
    val tools = listOf(
        ToolShortcut(stringResource(R.string.apps_title), Icons.Outlined.Apps, onNavigateToApps),
        ToolShortcut(stringResource(R.string.analytics_title), Icons.Outlined.QueryStats, onNavigateToAnalytics),
        ToolShortcut(stringResource(R.string.logs_title), Icons.Outlined.Description, onNavigateToLogs),
        ToolShortcut(stringResource(AppDestination.Dashboard.title), AppDestination.Dashboard.icon, onNavigateToDashboard)
    )
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        tools.forEach { tool ->
            Card(onClick = tool.onClick, modifier = Modifier.weight(1f)) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(tool.icon, contentDescription = null, modifier = Modifier.size(28.dp))
                    Text(tool.title, style = MaterialTheme.typography.labelLarge, textAlign = TextAlign.Center)
                    tool.badge?.let { Badge { Text(it) } }
                }
            }
        }
    }
}

@Composable
private fun ActionCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(onClick = onClick, modifier = modifier) {
        Column(Modifier.padding(16.dp)) {
            Icon(icon, contentDescription = null)
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(subtitle, style = MaterialTheme.typography.bodySmall)
        }
    }
}
