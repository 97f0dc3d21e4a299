/*
 * Stores download records as one JSON object, keyed by each record's key, inside a single string
 * preference of a DataStore. Reads decode the whole map. Writes decode the map, change it and
 * re-encode it inside one edit transaction, so put and remove calls running at once don't lose
 * each other's entries. Data that is absent or can't be decoded reads as an empty map.
 */
package com.syveria.data.prefs

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.first
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

private val Context.downloadDataStore: DataStore<Preferences> by preferencesDataStore(name = "signal_downloads")

/** Backed by a "signal_downloads" DataStore. */
class DownloadStore(private val context: Context) {

    private val recordsKey = stringPreferencesKey("download_records")
    private val json = Json { ignoreUnknownKeys = true }

    // Sorted newest first by createdAt.
    suspend fun all(): List<DownloadRecord> =
        allMap().values.sortedByDescending { it.createdAt }

    suspend fun get(key: String): DownloadRecord? = allMap()[key]

    suspend fun put(record: DownloadRecord) {
        context.downloadDataStore.edit { prefs ->
            val current = decode(prefs[recordsKey]).toMutableMap()
            current[record.key] = record
            prefs[recordsKey] = json.encodeToString(current.toMap())
        }
    }

    suspend fun remove(key: String) {
        context.downloadDataStore.edit { prefs ->
            val current = decode(prefs[recordsKey]).toMutableMap()
            // Skips the write when the key was absent, so the stored text stays unchanged.
            if (current.remove(key) != null) {
                prefs[recordsKey] = json.encodeToString(current.toMap())
            }
        }
    }

    private suspend fun allMap(): Map<String, DownloadRecord> =
        decode(context.downloadDataStore.data.first()[recordsKey])

    private fun decode(raw: String?): Map<String, DownloadRecord> =
        if (raw.isNullOrBlank()) emptyMap()
        else try {
            json.decodeFromString<Map<String, DownloadRecord>>(raw)
        } catch (e: Exception) {
            // Malformed JSON reads as empty, so the next put overwrites every stored record.
            emptyMap()
        }
}
