/*
 * Checks that SessionStore writes a Session and reads the same one back, that an empty fallback
 * list reads back as empty, and that updateDns replaces only the hosts.
 */
package com.syveria.data.prefs

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private val store = SessionStore(ApplicationProvider.getApplicationContext())

    /**
     * Each test starts with no saved session, so the first load returns null.
     */
    @Before fun clear() = runBlocking { store.clear() }

    @Test fun roundTripKeepsFallbacksAndEmptyListReadsBackEmpty() = runBlocking {
        assertNull(store.load())
        val s = Session("CODE", "user", "pass", "http://a", listOf("http://b", "http://c"))
        store.save(s)
        assertEquals(s, store.load())
        store.save(s.copy(fallbacks = emptyList()))
        // An empty list must read back as an empty list, not as null and not as the earlier
        // fallbacks.
        assertEquals(emptyList<String>(), store.load()!!.fallbacks)
    }

    @Test fun updateDnsKeepsCredentials() = runBlocking {
        store.save(Session("CODE", "user", "pass", "http://a", emptyList()))
        // Only dns and fallbacks change; the code, username and password must still match what was
        // saved.
        store.updateDns("http://b", listOf("http://c"))
        assertEquals(Session("CODE", "user", "pass", "http://b", listOf("http://c")), store.load())
    }
}
