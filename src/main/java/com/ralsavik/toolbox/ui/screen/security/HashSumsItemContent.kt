package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Renders checksum details for the currently selected APK file. */
private class HashSumsItemContent(
    private val info: ApkFileInfo,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Shows the captured info; it never reads the fileInfo state itself.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) = HashSumsCard(info = info)
}
