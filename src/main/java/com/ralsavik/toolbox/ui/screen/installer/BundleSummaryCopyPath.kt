package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * Copies the path verbatim, replacing whatever the clipboard held before.
 */
private class BundleSummaryCopyPath(private val clipboard: ClipboardManager, private val path: String) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(path))
    }
}
