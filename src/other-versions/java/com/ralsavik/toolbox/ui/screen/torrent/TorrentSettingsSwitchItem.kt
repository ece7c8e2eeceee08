/*
 * Builds a lazy-list item showing the DHT switch, bound to the shared settings state.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralsavik.toolbox.domain.model.TorrentSettings

internal fun torrentSettingsSwitchItem(
    currentSettings: MutableState<TorrentSettings>,
): @Composable LazyItemScope.() -> Unit = {
    val onCheckedChange = remember {
        { enabled: Boolean -> currentSettings.value = currentSettings.value.copy(enableDht = enabled) }
    }
    SettingsSwitch(
        title = "DHT",
        description = "Распределённая хеш-таблица для поиска пиров",
        checked = currentSettings.value.enableDht,
        onCheckedChange = onCheckedChange
    )
}
