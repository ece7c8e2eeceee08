/*
 * Shows the manifest text of one package from ManifestViewModel's state, which holds a package
 * name, a loading flag, an optional error and the manifest string. The screen shows one of three
 * views: a spinner while loading, an error message, or the manifest as scrollable, selectable
 * monospace text. The title shows the package name, or a fixed word while the name is still empty.
 */
package com.ralsavik.toolbox.ui.screen.manifest

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralsavik.toolbox.ui.screen.components.BackArrowIcon

/**
 * Обзор манифеста установленного приложения: текст, который собирает ManifestViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManifestScreen(
    onBackClick: () -> Unit,
    viewModel: ManifestViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes afterwards. The delegated state is re-read every time it is accessed.
    val state by viewModel.state.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(state.packageName.ifEmpty { "Манифест" }) },
                navigationIcon = { IconButton(onClick = onBackClick, content = BackArrowIcon) }
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order matters. isLoading wins even if an error is also set, and a non-null
            // error hides the manifest text, so the manifest is shown only when the state is
            // neither loading nor failed.
            when {
                state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                state.error != null -> Text(
                    text = "Ошибка: ${state.error}",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp)
                )
                else -> SelectionContainer {
                    // SelectionContainer makes the text copyable. Scrolling is vertical only, so
                    // long lines wrap, and because padding comes after verticalScroll it scrolls
                    // together with the text.
                    Text(
                        text = state.manifest,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)
                    )
                }
            }
        }
    }
}
