/*
 * Reapplies the service's default settings to a running session, ignoring any exception.
 */
package com.ralsavik.toolbox.data.torrent

import org.libtorrent4j.SessionManager

internal fun updateSettings(session: SessionManager, service: TorrentService) {
    try {
        session.applySettings(service.defaultSettings())
    } catch (e: Exception) {
    }
}
