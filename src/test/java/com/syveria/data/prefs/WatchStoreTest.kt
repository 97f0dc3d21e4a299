/*
 * Checks WatchStore's rules for watch progress and favourites: records at 97% or more of their
 * duration are dropped, only the forty newest are kept, newest first, records filter by kind and
 * can be removed, and a favourite toggle returns the state it wrote. The @Before hook empties the
 * DataStore so each test counts from zero.
 */
package com.syveria.data.prefs

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchStoreTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val store = WatchStore(context)

    // The DataStore lives for the whole process, so each test starts from an empty file.
    @Before fun clear() = runBlocking { context.watchDataStore.edit { it.clear() }; Unit }

    /**
     * Keys are "kind:id", and updated defaults to the id, so a higher id counts as more recent.
     */
    private fun rec(id: Int, position: Long, duration: Long, kind: String = "movie", updated: Long = id.toLong()) =
        WatchRecord("$kind:$id", kind, "$id", "mp4", "Title $id", null, position, duration, updated)

    @Test fun finishedAt97PercentIsDroppedAndEarlierIsKept() = runBlocking {
        store.saveProgress(rec(1, 500, 1000))
        // 969 of 1000 is 96.9%, under the cut, so the position is kept.
        store.saveProgress(rec(2, 969, 1000))
        assertEquals(969L, store.position("movie:2"))
        // 970 of 1000 is exactly 97%, so the record is dropped and its position then reads back as
        // 0.
        store.saveProgress(rec(2, 970, 1000))
        assertEquals(0L, store.position("movie:2"))
        assertEquals(listOf("movie:1"), store.records().map { it.key })
    }

    @Test fun keepsTheFortyMostRecentNewestFirst() = runBlocking {
        // With 45 saves, ids 1 to 5 are the oldest and are dropped, leaving 45 down to 6.
        for (i in 1..45) store.saveProgress(rec(i, 10, 1000))
        val keys = store.records().map { it.key }
        assertEquals(40, keys.size)
        assertEquals("movie:45", keys.first())
        assertEquals("movie:6", keys.last())
    }

    @Test fun recordsFilterByKind() = runBlocking {
        store.saveProgress(rec(1, 10, 1000, kind = "movie"))
        store.saveProgress(rec(2, 10, 1000, kind = "episode"))
        assertEquals(listOf("episode:2"), store.records("episode").map { it.key })
        store.remove("episode:2")
        assertEquals(emptyList<WatchRecord>(), store.records("episode"))
    }

    @Test fun favouriteToggleReportsTheWrittenState() = runBlocking {
        // The first toggle adds 7 and returns true; the second removes it and returns false.
        assertTrue(store.toggleFavourite(7))
        assertEquals(setOf(7), store.favourites())
        assertFalse(store.toggleFavourite(7))
        assertEquals(emptySet<Int>(), store.favourites())
    }
}
