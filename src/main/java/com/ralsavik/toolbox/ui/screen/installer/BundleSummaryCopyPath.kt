/*
 * Returns a callback that puts the given path on the clipboard as plain text.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal fun BundleSummaryCopyPath(clipboard: ClipboardManager, path: String): () -> Unit = {
    clipboard.setText(AnnotatedString(path))
}
