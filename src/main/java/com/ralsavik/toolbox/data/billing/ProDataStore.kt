/*
 * Declares a private Context extension giving one preferences DataStore saved under the name
 * pro_settings.
 */
package com.ralsavik.toolbox.data.billing

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.proDataStore: DataStore<Preferences> by preferencesDataStore(name = "pro_settings")
