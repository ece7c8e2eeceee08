package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Added only when findings is non-empty, so this card never renders an empty list.
 */
private class FindingsItemContent(
    private val info: ApkFileInfo,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) = SecurityFindingsCard(findings = info.findings)
}
