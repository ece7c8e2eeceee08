package com.ralsavik.toolbox.ui.screen.trackers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralsavik.toolbox.ui.screen.components.BackArrowIcon

/**
 * Трекеры, найденные в коде приложения, по категориям; экспорт списка в формате hosts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackerDetailsScreen(
    packageName: String,
    onBackClick: () -> Unit,
    viewModel: TrackerDetailsViewModel = hiltViewModel()
) {
    val info by viewModel.trackerInfo.collectAsStateWithLifecycle()
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()

    // The view model does not read the route argument, so the scan starts here.
    LaunchedEffect(packageName) { viewModel.loadTrackers(packageName) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(info?.label ?: packageName) },
                navigationIcon = { IconButton(onClick = onBackClick, content = BackArrowIcon) },
                actions = {
                    if (info?.hasTrackers == true) {
                        TextButton(onClick = viewModel::exportForHostsBlock) { Text("Экспорт в hosts") }
                    }
                }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            val current = info
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                current == null -> Text(
                    text = "Не удалось проверить приложение $packageName",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp)
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item {
                        Text(
                            text = if (current.hasTrackers) "Обнаружено трекеров: ${current.totalTrackersCount}" else "Трекеры не обнаружены",
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                    current.detectedTrackers.groupBy { it.category }.forEach { (category, trackers) ->
                        item {
                            Text(
                                text = "${category.displayName} (${trackers.size})",
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 8.dp)
                            )
                        }
                        items(trackers) { tracker ->
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Text(text = tracker.name, style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    text = "${tracker.identifier} · ${tracker.description}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
