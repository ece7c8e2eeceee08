package com.ralsavik.toolbox.ui.screen.web

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.google.accompanist.web.WebViewNavigator
import com.ralsavik.toolbox.R

/**
 * Pieces of [WebSourcesScreen]'s top bar and controls.
 */
@Composable
internal fun WebSourcesTitle() {
    Text(stringResource(R.string.web_sources_title))
}

@Composable
internal fun TopBarNavigationIcon(onBackClick: () -> Unit) {
    IconButton(onClick = onBackClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_close))
    }
}

/**
 * Home reloads the selected source's start page; refresh reloads the page shown.
 */
@Composable
internal fun TopBarActions(viewModel: WebSourcesViewModel, navigator: WebViewNavigator) {
    IconButton(onClick = viewModel::goHome) {
        Icon(Icons.Default.Home, contentDescription = "Главная")
    }
    IconButton(onClick = { navigator.reload() }) {
        Icon(Icons.Default.Refresh, contentDescription = "Обновить")
    }
}

@Composable
internal fun SourceTabLabel(source: WebCatalogSource) {
    Text(source.displayName)
}

@Composable
internal fun WebSourcesSearchLabel() {
    Text(stringResource(R.string.web_sources_search_hint))
}

@Composable
internal fun SearchButtonLabel() {
    Text(stringResource(R.string.web_sources_search_button))
}
