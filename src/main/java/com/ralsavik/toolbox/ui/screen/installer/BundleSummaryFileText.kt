/*
 * Returns composable content that shows one bundle file on a single text line: a base or split
 * label, then its name and size label.
 */
package com.ralsavik.toolbox.ui.screen.installer

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralsavik.toolbox.R

internal fun BundleSummaryFileText(file: BundleFileUi): @Composable () -> Unit = {
    val label = stringResource(if (file.isBase) R.string.installer_bundle_base else R.string.installer_bundle_split)
    Text(text = "${label} • ${file.name} • ${file.sizeLabel}")
}
