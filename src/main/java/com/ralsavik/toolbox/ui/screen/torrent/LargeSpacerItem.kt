/*
 * Lazy-list item that adds 80 dp of blank height and nothing else, ten times the gap of
 * SmallSpacerItem.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val LargeSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(80.dp))
}
