/*
 * Lazy-list item that opens the “Download” section, drawing a divider and then a bold small title
 * in the primary color.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The 8 dp top padding keeps the title off the divider, and the LazyItemScope receiver lets this
 * lambda be passed straight as item content.
 */
internal val DownloadSectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider()
    Text("Загрузка", modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
}
