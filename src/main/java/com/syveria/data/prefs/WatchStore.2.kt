package com.syveria.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process for this file name.
 */
internal val Context.watchDataStore: DataStore<Preferences> by preferencesDataStore(name = "signal_watch")
