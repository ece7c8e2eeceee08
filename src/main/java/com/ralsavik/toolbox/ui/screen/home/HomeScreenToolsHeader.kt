package com.ralsavik.toolbox.ui.screen.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralsavik.toolbox.ui.components.SectionHeader

/**
 * Static "🛠️ Инструменты" header item above the tools grid
 * (a Spacer followed by a title-only SectionHeader).
 */
@Composable
internal fun LazyItemScope.HomeScreenToolsHeader() {
    // Adds 8dp of space above the section title, separating it from the DNS test card before it.
    Spacer(Modifier.height(8.dp))
    SectionHeader(title = "🛠️ Инструменты")
}
