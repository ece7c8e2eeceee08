/*
 * Builds a lazy list item body that shows the file info's findings in a SecurityFindingsCard.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun FindingsItemContent(
    info: ApkFileInfo,
): @Composable LazyItemScope.() -> Unit = { SecurityFindingsCard(findings = info.findings) }
