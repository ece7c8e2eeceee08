/*
 * Builds a full-width install button, 56 dp tall, as lazy-list item content; clicking it runs
 * onInstall.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The button is disabled while state.isReady is false, so onInstall cannot fire until then. Its
 * label is a fixed literal, not a string resource.
 */
internal fun InstallButtonItem(state: InstallerUiState, onInstall: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    val enabled = state.isReady
    Button(
        onClick = onInstall,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        enabled = enabled
    ) { Text("تثبيت عبر النظام (موصى به)") }
}
