/*
 * Persists favourite live stream ids and playback-progress records in one Preferences DataStore.
 * Favourites are kept as a string set and parsed back to Int on read. Records are one JSON map
 * from record key to WatchRecord, which is decoded in full on every read and rewritten in full on
 * every write. Each write runs inside a DataStore edit, so every read-modify-write is applied
 * atomically. saveProgressAsync runs the same write on a background IO scope.
 */
package com.syveria.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The delegate at top level gives one DataStore instance per process for this file name.
 */
internal val Context.watchDataStore: DataStore<Preferences> by preferencesDataStore(name = "signal_watch")

/**
 * Stores:
 *  - favourite live streams (set of stream ids)
 *  - watch records with the last position, used for resuming and a "recently watched" list
 */
class WatchStore(private val context: Context) {

    private val faves = stringSetPreferencesKey("fav_live")
    private val recordsKey = stringPreferencesKey("watch_records")
    private val json = Json { ignoreUnknownKeys = true }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // --- Favourites ---
    suspend fun favourites(): Set<Int> {
        val raw = context.watchDataStore.data.first()[faves] ?: emptySet()
        // Entries that do not parse as Int are dropped rather than failing the read.
        return raw.mapNotNull { it.toIntOrNull() }.toSet()
    }

    // Returns the new state: true if the id was just added, false if it was just removed.
    suspend fun toggleFavourite(streamId: Int): Boolean {
        var nowFav = false
        context.watchDataStore.edit { p ->
            val s = (p[faves] ?: emptySet()).toMutableSet()
            val key = streamId.toString()
            if (s.contains(key)) { s.remove(key); nowFav = false } else { s.add(key); nowFav = true }
            p[faves] = s
        }
        return nowFav
    }

    // --- Watch records / resume ---
    private suspend fun allRecords(): Map<String, WatchRecord> {
        val raw = context.watchDataStore.data.first()[recordsKey] ?: return emptyMap()
        // Unreadable or missing JSON reads as an empty map, so callers never see a decode error.
        return try { json.decodeFromString<Map<String, WatchRecord>>(raw) } catch (e: Exception) { emptyMap() }
    }

    suspend fun records(kind: String? = null): List<WatchRecord> =
        allRecords().values.filter { kind == null || it.kind == kind }
            .filter { it.duration <= 0 || it.position < (it.duration * 0.97) } // unfinished
            .sortedByDescending { it.updated }

    // Returns 0 when no record exists for the key.
    suspend fun position(key: String): Long = allRecords()[key]?.position ?: 0L

    suspend fun remove(key: String) {
        context.watchDataStore.edit { p ->
            val all = try { json.decodeFromString<Map<String, WatchRecord>>(p[recordsKey] ?: "{}") } catch (e: Exception) { emptyMap() }
            // When the key is absent, nothing is written.
            if (all.containsKey(key)) {
                val map = all.toMutableMap(); map.remove(key)
                p[recordsKey] = json.encodeToString(map)
            }
        }
    }

    suspend fun saveProgress(record: WatchRecord) {
        context.watchDataStore.edit { p ->
            val all = try { json.decodeFromString<Map<String, WatchRecord>>(p[recordsKey] ?: "{}") } catch (e: Exception) { emptyMap() }
            // This uses the same 97% threshold as records(). Finished items are deleted instead of
            // stored.
            val finished = record.duration > 0 && record.position >= record.duration * 0.97
            val map = all.toMutableMap()
            if (finished) map.remove(record.key) else map[record.key] = record
            // keep only the 40 most recently updated records
            val trimmed = map.values.sortedByDescending { it.updated }.take(40).associateBy { it.key }
            p[recordsKey] = json.encodeToString(trimmed)
        }
    }

    /** Fire-and-forget save; ignored unless both position and duration are positive. */
    fun saveProgressAsync(record: WatchRecord) {
        if (record.position > 0 && record.duration > 0) {
            // Because the scope uses a SupervisorJob, one failed save does not cancel other
            // pending saves.
            scope.launch { saveProgress(record) }
        }
    }
}
