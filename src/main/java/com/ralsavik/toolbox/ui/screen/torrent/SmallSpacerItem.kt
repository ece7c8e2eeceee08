/*
 * Lazy-list item that adds only 8 dp of blank height, the same gap as the download header's top
 * padding.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val SmallSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(8.dp))
}
