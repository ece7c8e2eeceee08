package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Renders checksum details for the currently selected APK file. */
internal fun HashSumsItemContent(
    info: ApkFileInfo,
): @Composable LazyItemScope.() -> Unit =
    /**
     * Shows the captured info; it never reads the fileInfo state itself.
     */
    { HashSumsCard(info = info) }
