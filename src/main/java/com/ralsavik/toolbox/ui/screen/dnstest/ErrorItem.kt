/*
 * Wraps ErrorCard so an error message can sit in a lazy list as an item.
 */
package com.ralsavik.toolbox.ui.screen.dnstest

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Error Item
 */
@Composable
internal fun LazyItemScope.ErrorItem(
    error: String
) {
    ErrorCard(error)
}
