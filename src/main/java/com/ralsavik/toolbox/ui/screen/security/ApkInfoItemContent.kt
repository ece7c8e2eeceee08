/*
 * Wraps an ApkInfoCard for the given file info as a lazy list item body.
 */
package com.ralsavik.toolbox.ui.screen.security

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun ApkInfoItemContent(
    info: ApkFileInfo,
): @Composable LazyItemScope.() -> Unit = { ApkInfoCard(info = info) }
