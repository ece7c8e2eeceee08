/*
 * Shows the analytics view model's two state flows as one scrolling list: an overview card, a
 * storage card, then the largest and the recently installed apps, each group under a section
 * header. Both flows are collected as Compose State, so when refresh() replaces a value the list
 * recomposes. Row helpers build each app entry on the shared private AppRow layout, whose click
 * passes on a package name. openAppSettings turns such a name into the system app-details screen.
 */
package com.ralsavik.toolbox.ui.screen.analytics

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.ui.components.SectionHeader

/**
 * App statistics, device storage, the largest and the recently installed apps. Tapping an app
 * opens its system settings page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen(
    @Suppress("UNUSED_PARAMETER") onAppClick: (String) -> Unit = AnalyticsScreenNoOpStringLambda,
    onBackClick: () -> Unit = AnalyticsScreenNoOpLambda,
    viewModel: AnalyticsViewModel = hiltViewModel(),
) {
    // Handed to each row helper together with its list and index.
    val context = LocalContext.current
    // Passed to the overview and storage item helpers as State objects and not as a snapshot of
    // their values.
    val stats = viewModel.statistics.collectAsState()
    val storageInfo = viewModel.storageInfo.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.analytics_title)) },
                navigationIcon = { AnalyticsScreenNavIconContent(onNavigateBack = onBackClick) },
                actions = { AnalyticsScreenActionsContent(viewModel = viewModel) }
            )
        }
    ) { padding ->
        val largest = stats.value.topLargestApps
        // Both lists come from the same read of stats.value, so each items block's count matches
        // the list that its key, content type and row helpers index into.
        val recent = stats.value.recentlyInstalled
        // Fixed 16 dp outer padding and 8 dp gaps between all entries, headers and cards alike.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item { AnalyticsScreenOverviewItem(stats = stats) }
            item { AnalyticsScreenStorageItem(storageInfo = storageInfo) }
            item { SectionHeader(title = "Самые большие приложения") }
            // Items are addressed by index. The key helper gets a lambda that derives the key from
            // an element's package name, so rows keep their identity when a refresh reorders the
            // list.
            items(
                count = largest.size,
                key = AnalyticsScreenItemKeyAt(key = { (it as AppSizeInfo).packageName }, items = largest),
                contentType = AnalyticsScreenItemContentTypeAt(contentType = AnalyticsScreenNullContentType, items = largest)
            ) { index -> AnalyticsScreenLargeAppItemContent(items = largest, context = context, index = index) }
            item { SectionHeader(title = "Недавно установленные") }
            // Keys here are prefixed "recent_" because an app can appear in both lists, and keys
            // must be unique within one LazyColumn. For example, package "pkg" gives key "pkg" in
            // the largest list and "recent_pkg" here.
            items(
                count = recent.size,
                key = AnalyticsScreenRecentItemKeyAt(key = { "recent_" + (it as AppInstallInfo).packageName }, items = recent),
                contentType = AnalyticsScreenRecentItemContentTypeAt(contentType = AnalyticsScreenNullItemContentType, items = recent)
            ) { index -> AnalyticsScreenRecentAppItemContent(items = recent, context = context, index = index) }
        }
    }
}

/**
 * Shows only values the view model has already counted and formatted; the card does no arithmetic
 * of its own.
 */
@Composable
internal fun OverviewCard(stats: AppStatistics) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Приложения", style = MaterialTheme.typography.titleMedium)
            Text("Всего: ${stats.totalApps}")
            Text("Пользовательские: ${stats.userApps}")
            Text("Системные: ${stats.systemApps}")
            Text("Общий размер: ${stats.totalSizeFormatted}")
        }
    }
}

@Composable
internal fun StorageCard(storageInfo: StorageInfo) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Хранилище", style = MaterialTheme.typography.titleMedium)
            // usedPercent is a whole number from the view model's integer division, scaled to the
            // 0..1 range the indicator expects. For example, 75 becomes 0.75.
            LinearProgressIndicator(progress = { storageInfo.usedPercent / 100f }, modifier = Modifier.fillMaxWidth())
            Text("Занято: ${storageInfo.usedFormatted} (${storageInfo.usedPercent}%)")
            Text("Свободно: ${storageInfo.freeFormatted}")
            Text("Всего: ${storageInfo.totalFormatted}")
        }
    }
}

/**
 * Shows the preformatted size on the right. The click reports only the package name.
 */
@Composable
internal fun LargeAppItem(app: AppSizeInfo, onClick: (String) -> Unit) {
    AppRow(title = app.appName, subtitle = app.packageName, value = app.sizeFormatted, onClick = { onClick(app.packageName) })
}

/**
 * Same row as LargeAppItem, but the right-hand value is the formatted install time.
 */
@Composable
internal fun RecentAppItem(app: AppInstallInfo, onClick: (String) -> Unit) {
    AppRow(title = app.appName, subtitle = app.packageName, value = app.timeFormatted, onClick = { onClick(app.packageName) })
}

/**
 * The whole card takes clicks. The text column has weight 1f, so the value on the right keeps its
 * full width while long names and package names are cut to one line with an ellipsis.
 */
@Composable
private fun AppRow(title: String, subtitle: String, value: String, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text(value, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Opens the system app-details settings page of the package. */
internal fun openAppSettings(context: Context, packageName: String) {
    // FLAG_ACTIVITY_NEW_TASK lets the start come from a non-activity context. Uri.fromParts builds
    // a package-scheme URI that names the app whose details page opens.
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
