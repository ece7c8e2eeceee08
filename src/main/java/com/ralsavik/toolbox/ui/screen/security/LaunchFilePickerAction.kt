/*
 * Click action that opens the held document picker with a wildcard MIME filter, so any file type
 * can be chosen.
 */
package com.ralsavik.toolbox.ui.screen.security

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchFilePickerAction(
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : Function0<Unit> {
    override fun invoke() = filePicker.launch(arrayOf("*/*"))
}
