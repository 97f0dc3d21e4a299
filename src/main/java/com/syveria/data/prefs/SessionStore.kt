/*
 * Persists one login session in a Preferences DataStore and reads it back as a Session. load
 * returns null unless code, username and password are all stored. save writes every field,
 * updateDns rewrites only the DNS fields, and clear wipes the store.
 */
package com.syveria.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "signal_session")

class SessionStore(private val context: Context) {

    suspend fun load(): Session? {
        // first() takes a one-time snapshot instead of observing later changes.
        val p = context.dataStore.data.first()
        val code = p[Keys.CODE] ?: return null
        val user = p[Keys.USER] ?: return null
        val pass = p[Keys.PASS] ?: return null
        // A missing DNS entry becomes an empty string rather than failing the load.
        val dns = p[Keys.DNS] ?: ""
        // Fallback hosts are stored as one newline-separated string
        val fb = p[Keys.FALLBACKS]?.split("\n")?.filter { it.isNotBlank() } ?: emptyList()
        return Session(code, user, pass, dns, fb)
    }

    suspend fun save(session: Session) {
        context.dataStore.edit { p ->
            p[Keys.CODE] = session.code
            p[Keys.USER] = session.username
            p[Keys.PASS] = session.password
            p[Keys.DNS] = session.dns
            // Example: ["a","b"] becomes "a\nb"; an empty list becomes "", which load turns back
            // into an empty list.
            p[Keys.FALLBACKS] = session.fallbacks.joinToString("\n")
        }
    }

    // Credentials are untouched, so load still returns null until save has stored them.
    suspend fun updateDns(dns: String, fallbacks: List<String>) {
        context.dataStore.edit { p ->
            p[Keys.DNS] = dns
            p[Keys.FALLBACKS] = fallbacks.joinToString("\n")
        }
    }

    suspend fun clear() {
        // Removes every key in this DataStore file.
        context.dataStore.edit { it.clear() }
    }

    private object Keys {
        val CODE = stringPreferencesKey("code")
        val USER = stringPreferencesKey("username")
        val PASS = stringPreferencesKey("password")
        val DNS = stringPreferencesKey("dns")
        val FALLBACKS = stringPreferencesKey("fallbacks")
    }
}
