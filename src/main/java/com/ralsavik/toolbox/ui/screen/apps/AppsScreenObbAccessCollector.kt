/*
 * Collects Unit events from a flow and launches the activity-result picker with a null input for
 * each one.
 */
package com.ralsavik.toolbox.ui.screen.apps

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class AppsScreenObbAccessCollector(
    private val scope: CoroutineScope,
    private val launcher: ManagedActivityResultLauncher<Uri?, Uri?>,
) : FlowCollector<Unit> {
    /**
     * Each emission calls launch again, so two emissions in a row start the picker twice.
     */
    override suspend fun emit(value: Unit) {
        // Failures to start the picker are ignored.
        runCatching { launcher.launch(null) }
    }
}
