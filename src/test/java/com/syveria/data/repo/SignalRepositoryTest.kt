/*
 * Runs SignalRepository against a real stub panel started on a free port for each test instance.
 * It covers sign-in and the session it saves, the message for each kind of refusal, failing over
 * from a dead saved host, filtered and cached stream lists, and decoding of series info, movie
 * info and the short EPG. The session store is cleared on construction, and the stub is closed
 * after each test.
 */
package com.syveria.data.repo

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syveria.StubServer
import com.syveria.data.prefs.Session
import com.syveria.data.prefs.SessionStore
import com.syveria.data.prefs.WatchStore
import com.syveria.data.repo.SignalRepository.LoginResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignalRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * No port given, so StubServer takes a free one from an ephemeral ServerSocket.
     */
    private val stub = StubServer()
    private val store = SessionStore(context).also { runBlocking { it.clear() } }

    private fun repo(base: String = stub.url) = SignalRepository(base, StubServer.APP_KEY, store, WatchStore(context))

    @After fun stop() = stub.close()

    @Test fun signInSavesTheSession() = runBlocking {
        val repo = repo()
        // The code is " DEMO " and the username "alice " with padding; the saved session reads
        // "DEMO" and "alice", so login trims them, and the signing-in host is saved as the only
        // fallback.
        assertEquals(LoginResult.Success, repo.login(" demo ".uppercase(), "alice ", "secret"))
        assertEquals(Session("DEMO", "alice", "secret", stub.url, listOf(stub.url)), store.load())
        assertTrue(repo.isLoggedIn)
    }

    @Test fun refusalsGiveTheirMessages() = runBlocking {
        val repo = repo()
        // The cast throws if login succeeds, so each call must be a refusal.
        fun msg(code: String, pass: String = "secret") = (runBlocking { repo.login(code, "alice", pass) } as LoginResult.Error).message
        assertEquals("Wrong username or password for this service.", msg("DEMO", "nope"))
        assertEquals("That access code wasn't recognised. Check it and try again.", msg("NOPE"))
        assertEquals("Your account has been disabled. Contact your provider.", msg("DISABLED"))
        assertEquals("Your subscription has expired. Contact your provider.", msg("EXPIRED"))
        assertEquals("Your reseller is paused until Monday.", msg("RESELLER"))
        assertEquals("This service isn't set up yet. Contact your provider.", msg("SETUP"))
        assertEquals("Server found, but we couldn't connect to it. Try again shortly.", msg("NOPANEL"))
        // The right code and credentials with a wrong app key still fail, with the generic service
        // message.
        assertEquals("Service error. Please try again later.",
            (SignalRepository(stub.url, "wrong-key", store, WatchStore(context)).login("DEMO", "alice", "secret") as LoginResult.Error).message)
        // Port 1 has no listener, so the request cannot connect at all.
        assertEquals("Couldn't reach the service. Check your internet and try again.",
            (repo(StubServer.DEAD).login("DEMO", "alice", "secret") as LoginResult.Error).message)
        // None of the refusals above saves a session.
        assertNull(store.load())
    }

    @Test fun deadPrimaryFailsOverToTheFallbackAndSavesIt() = runBlocking {
        // The saved host is dead and the saved fallback list is empty, while the repository itself
        // is built on the working stub URL.
        store.save(Session("FAILOVER", "alice", "secret", StubServer.DEAD, emptyList()))
        val repo = repo()
        repo.restore()
        assertEquals(listOf("News", "Sport"), repo.liveCategories().map { it.categoryName })
        // After the listing loads, the working host replaces the dead one in the store.
        assertEquals(stub.url, store.load()!!.dns)
        // Stream URLs are built as host/live/user/password/id.ts on the host that worked.
        assertEquals("${stub.url}/live/alice/secret/101.ts", repo.liveUrl(101))
    }

    @Test fun listsAreFilteredByCategoryAndCached() = runBlocking {
        val repo = repo()
        repo.login("DEMO", "alice", "secret")
        assertEquals(listOf(101, 102), repo.liveStreams("1").map { it.streamId })
        assertEquals(listOf(503), repo.vodStreams("11").map { it.streamId })
        assertEquals(3, repo.vodStreams(null).size)
        // Once the stub is down, category "1", fetched before, still answers from the cache, while
        // "2", never fetched, fails.
        stub.close()
        assertEquals(listOf(101, 102), repo.liveStreams("1").map { it.streamId })
        assertTrue(runCatching { repo.liveStreams("2") }.isFailure)
    }

    @Test fun seriesInfoAndShortEpgDecode() = runBlocking {
        val repo = repo()
        repo.login("DEMO", "alice", "secret")
        val info = repo.seriesInfo(701)
        // Seasons are keyed by strings; they are sorted as the map's order is not relied on.
        assertEquals(listOf("1", "2"), info.episodes.keys.sorted())
        assertEquals("Low Tide", info.episodes["1"]!![1].title)
        assertEquals("A stranger comes.", info.episodes["1"]!![0].info?.plot)
        assertEquals("mkv", repo.vodInfo(502).movieData?.containerExtension)
        val epg = repo.shortEpg(101, limit = 2).listings
        // The EPG titles arrive encoded and are decoded with decodeEpg before comparing.
        assertEquals(listOf("Morning Briefing", "World Report"), epg.map { SignalRepository.decodeEpg(it.title) })
        // Timestamps are in seconds, so now is too; the first listing must span the present
        // moment.
        val now = System.currentTimeMillis() / 1000
        assertTrue(epg[0].startTimestamp!!.toLong() <= now && now < epg[0].stopTimestamp!!.toLong())
    }
}
