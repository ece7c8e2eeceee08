package com.ralsavik.toolbox.data.network

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process for the settings file.
 */
internal val Context.networkOptimizationDataStore: DataStore<Preferences> by preferencesDataStore(name = "network_optimization_settings")
