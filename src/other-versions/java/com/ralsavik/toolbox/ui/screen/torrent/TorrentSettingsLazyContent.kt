/*
 * Builds the rows of a torrent settings list: two section headers and four on/off switches, each
 * bound to fields of one TorrentSettings held in a MutableState. Each switch reads its value from
 * that state and, when toggled, writes back a copy of the whole settings object with only its own
 * fields changed. The caller owns the state and passes this object wherever LazyListScope content
 * is expected, such as a lazy column body.
 */
package com.ralsavik.toolbox.ui.screen.torrent

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralsavik.toolbox.domain.model.TorrentSettings

/**
 * Implementing the function type lets an instance be passed directly as a list content lambda.
 */
internal class TorrentSettingsLazyContent(
    private val currentSettings: MutableState<TorrentSettings>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item { SectionHeader("Соединения") }
        lazyListScope.item {
            // Reading .value inside the item ties this row's recomposition to changes in the
            // shared state.
            val dhtEnabled = currentSettings.value.enableDht
            // Remembered without keys: the lambda reads currentSettings.value when called, not
            // when created, so reusing it still copies the latest settings rather than a stale
            // snapshot.
            val dht = remember {
                {  v: Boolean ->
                    currentSettings.value = currentSettings.value.copy(
                        enableDht = v
                    )
                }
            }
            SettingsSwitch(
                title = "DHT",
                subtitle = "Поиск пиров через DHT",
                checked = dhtEnabled,
                onCheckedChange = dht
            )
        }
        lazyListScope.item {
            val lsdEnabled = currentSettings.value.enableLsd
            val lsd = remember {
                {  v: Boolean ->
                    currentSettings.value = currentSettings.value.copy(
                        enableLsd = v
                    )
                }
            }
            SettingsSwitch(
                title = "LSD",
                subtitle = "Поиск пиров в локальной сети",
                checked = lsdEnabled,
                onCheckedChange = lsd
            )
        }
        lazyListScope.item {
            // The checked state comes from enableUpnp alone; enableNatPmp is written by the
            // callback but not read here.
            val upnpEnabled = currentSettings.value.enableUpnp
            // One switch drives both UPnP and NAT-PMP
            val natPmp = remember {
                {  v: Boolean ->
                    currentSettings.value = currentSettings.value.copy(
                        enableUpnp = v,
                        enableNatPmp = v
                    )
                }
            }
            SettingsSwitch(
                title = "UPnP / NAT-PMP",
                subtitle = "Автоматическая настройка портов роутера",
                checked = upnpEnabled,
                onCheckedChange = natPmp
            )
        }
        lazyListScope.item { SectionHeader("Загрузка") }
        lazyListScope.item {
            // Same pattern as the connection switches, under the download section header.
            val sequentialEnabled = currentSettings.value.sequentialDownload
            val sequential = remember {
                {  v: Boolean ->
                    currentSettings.value = currentSettings.value.copy(
                        sequentialDownload = v
                    )
                }
            }
            SettingsSwitch(
                title = "Последовательная загрузка",
                subtitle = "Скачивать файлы по порядку (для просмотра видео)",
                checked = sequentialEnabled,
                onCheckedChange = sequential
            )
        }
    }
}
