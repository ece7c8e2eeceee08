package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * List item showing details of an analyzed APK, fixed at construction.
 */
private class ApkInfoItemContent(
    private val info: ApkFileInfo,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) = ApkInfoCard(info = info)
}
