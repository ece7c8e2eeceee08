/*
 * Wraps NativeLibraryErrorCard in a LazyItemScope lambda so it can be passed as lazy-list item
 * content.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val NativeLibraryErrorCardItem: @Composable LazyItemScope.() -> Unit = {
    NativeLibraryErrorCard()
}
