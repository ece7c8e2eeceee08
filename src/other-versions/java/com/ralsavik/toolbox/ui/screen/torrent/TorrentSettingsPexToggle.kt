/*
 * Returns a switch callback that replaces the held settings with a copy differing only in
 * enablePex.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.runtime.MutableState
import com.ralsavik.toolbox.domain.model.TorrentSettings

internal fun torrentSettingsPexToggle(
    currentSettings: MutableState<TorrentSettings>,
): (Boolean) -> Unit = {
    currentSettings.value = currentSettings.value.copy(enablePex = it)
}
