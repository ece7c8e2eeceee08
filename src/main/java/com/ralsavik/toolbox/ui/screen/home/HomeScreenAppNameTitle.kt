/*
 * Renders the home screen title: the app name from string resources, prefixed with a lightning
 * emoji.
 */
package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralsavik.toolbox.R

@Composable
internal fun HomeScreenAppNameTitle() {
    // The name is read through stringResource, so it follows the current locale.
    Text(
        text = "⚡ ${stringResource(R.string.app_name)}",
        style = MaterialTheme.typography.headlineMedium
    )
}
