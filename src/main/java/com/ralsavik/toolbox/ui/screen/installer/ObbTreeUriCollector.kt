/*
 * Parses each emitted string into a Uri, with null staying null, stores it in model.obbTreeUri,
 * then updates hasObbAccess from it.
 */
package com.ralsavik.toolbox.ui.screen.installer

import android.net.Uri

import kotlinx.coroutines.flow.FlowCollector

internal class ObbTreeUriCollector(private val model: InstallerViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val uri = value?.let(Uri::parse)
        model.obbTreeUri.value = uri
        model.updateState(ObbUriStateUpdate(uri))
    }
}
