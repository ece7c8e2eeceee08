/*
 * Lazy-list item showing the bold “Network” section title in the primary color, with no divider or
 * top padding above it, unlike the download header.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val NetworkSectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Text("Сеть", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
}
