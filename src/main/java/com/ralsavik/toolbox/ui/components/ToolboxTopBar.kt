/*
 * Wraps the Material 3 TopAppBar, which is experimental API and so needs the opt-in, showing only
 * the given title with no navigation icon or actions.
 */
package com.ralsavik.toolbox.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/**
 * Top app bar with a title only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolboxTopBar(title: String) {
    TopAppBar(title = { Text(text = title) })
}
