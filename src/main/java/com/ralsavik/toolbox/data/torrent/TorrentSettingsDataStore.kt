/*
 * Gives every Context one shared preferences DataStore stored as torrent_settings.
 */
package com.ralsavik.toolbox.data.torrent

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.torrentSettingsDataStore by preferencesDataStore(name = "torrent_settings")
