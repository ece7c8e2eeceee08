package com.ralsavik.toolbox.ui.screen.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Компоненты приложения: активности, сервисы, приёмники и провайдеры, каждый раздел со счётчиком.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComponentsScreen(
    onBackClick: () -> Unit,
    viewModel: ComponentsViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.packageName.ifEmpty { "Компоненты" }) },
                navigationIcon = { IconButton(onClick = onBackClick, content = BackArrowIcon) }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            val components = state.components
            when {
                state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                components == null -> Text(
                    text = "Ошибка: ${state.error}",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp)
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    componentSection("Активности", components.activities.map { it.name to details(it.exported, it.permission) })
                    componentSection("Сервисы", components.services.map { it.name to details(it.exported, it.permission) })
                    componentSection("Приёмники", components.receivers.map { it.name to details(it.exported, it.permission) })
                    componentSection(
                        "Провайдеры",
                        components.providers.map { provider ->
                            provider.name to listOfNotNull(
                                provider.authorities,
                                details(provider.exported, provider.permissionRead ?: provider.permissionWrite)
                            ).joinToString(" · ")
                        }
                    )
                }
            }
        }
    }
}

private fun details(exported: Boolean, permission: String?): String =
    listOfNotNull(if (exported) "экспортирован" else "не экспортирован", permission).joinToString(" · ")

private fun LazyListScope.componentSection(title: String, rows: List<Pair<String, String>>) {
    item {
        Text(
            text = "$title (${rows.size})",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
    items(rows) { (name, info) ->
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(text = name, style = MaterialTheme.typography.bodyMedium)
            Text(text = info, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
