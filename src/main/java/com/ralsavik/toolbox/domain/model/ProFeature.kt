/*
 * Lists the paid features, each carrying Russian display text and a Material outlined icon.
 */
package com.ralsavik.toolbox.domain.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudDownload
import androidx.compose.material.icons.outlined.WifiTethering
import androidx.compose.ui.graphics.vector.ImageVector

enum class ProFeature(
    val title: String,
    val description: String,
    val icon: ImageVector
) {
    /**
     * The title describes AI-service unlocking rather than the constant's name;
     * ProStatus.hasFeature compares enum constants, so changing the text does not affect feature
     * checks.
     */
    NETWORK_OPTIMIZATION(
        title = "Разблокировка ИИ-сервисов",
        description = "Доступ к популярным ИИ-сервисам через защищённое сетевое подключение",
        icon = Icons.Outlined.WifiTethering
    ),
    /**
     * This is the last constant, so enabledFeatures can hold at most these two entries.
     */
    TORRENT_CLIENT(
        title = "Torrent-клиент",
        description = "Встроенный торрент-клиент с поддержкой DHT и Magnet-ссылок",
        icon = Icons.Outlined.CloudDownload
    )
}
