/*
 * Wraps onSave in a no-argument action that passes the settings value held when it runs.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.runtime.MutableState
import com.ralsavik.toolbox.domain.model.TorrentSettings

internal fun torrentSettingsDialogSaveAction(
    onSave: (TorrentSettings) -> Unit,
    currentSettings: MutableState<TorrentSettings>,
): () -> Unit = {
    onSave(currentSettings.value)
}
