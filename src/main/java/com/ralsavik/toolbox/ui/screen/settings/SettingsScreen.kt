package com.ralsavik.toolbox.ui.screen.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.SettingsBrightness
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralsavik.toolbox.R
import com.ralsavik.toolbox.domain.model.ThemeMode
import com.ralsavik.toolbox.ui.components.SectionHeader

/**
 * Settings: the theme (each tap moves to the next mode) and the auto-clean-cache and
 * show-system-apps switches kept by [SettingsViewModel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onThemeToggle: () -> Unit,
    currentTheme: ThemeMode,
    onBackClick: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    val autoCleanCache by viewModel.autoCleanCache.collectAsStateWithLifecycle()
    val showSystemApps by viewModel.showSystemApps.collectAsStateWithLifecycle()
    val (themeText, themeIcon) = when (currentTheme) {
        ThemeMode.LIGHT -> R.string.theme_mode_light to Icons.Outlined.LightMode
        ThemeMode.DARK -> R.string.theme_mode_dark to Icons.Outlined.DarkMode
        ThemeMode.SYSTEM -> R.string.theme_mode_system to Icons.Outlined.SettingsBrightness
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.nav_settings)) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            ListItem(
                headlineContent = { Text(stringResource(R.string.theme_toggle_cd)) },
                supportingContent = { Text(stringResource(themeText)) },
                trailingContent = {
                    IconButton(onClick = onThemeToggle) {
                        Icon(themeIcon, contentDescription = stringResource(R.string.theme_toggle_cd))
                    }
                },
                modifier = Modifier.clickable(onClick = onThemeToggle)
            )
            SectionHeader(title = stringResource(R.string.optimizer_title))
            ListItem(
                headlineContent = { Text(stringResource(R.string.optimizer_auto_clean_title)) },
                supportingContent = { Text(stringResource(R.string.optimizer_auto_clean_summary)) },
                trailingContent = {
                    Switch(checked = autoCleanCache, onCheckedChange = viewModel::setAutoCleanCache)
                }
            )
            ListItem(
                headlineContent = { Text("Показывать системные приложения") },
                trailingContent = {
                    Switch(checked = showSystemApps, onCheckedChange = viewModel::setShowSystemApps)
                }
            )
        }
    }
}
