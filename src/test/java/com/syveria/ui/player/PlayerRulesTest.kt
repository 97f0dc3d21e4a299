/*
 * Unit checks of the player's rules without a screen: which keys PlayerKeyHandler consumes and
 * what it calls for live and on-demand requests, that it consumes nothing while the menu is open,
 * that zapping wraps around the playlist, and how swapHost moves stream URLs onto the session's
 * host. The handler's callbacks only append tags to calls, so each test checks the order in which
 * they ran.
 */
package com.syveria.ui.player

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.syveria.data.prefs.Session
import com.syveria.data.prefs.SessionStore
import com.syveria.data.prefs.WatchStore
import com.syveria.data.repo.SignalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    /**
     * Each handler callback appends a tag here; "zap" is followed by the step it was given.
     */
    private val calls = mutableListOf<String>()
    private val menuOpen = mutableStateOf(false)
    private val channels = listOf(PlayItem("One", "u1"), PlayItem("Two", "u2"), PlayItem("Three", "u3"))

    private fun handler(request: PlayRequest) = PlayerKeyHandler(
        { calls += "toggle" }, { calls += "back" }, request, { calls += "live" }, { calls += "fwd" },
        { calls += "zap$it" }, { calls += "menu" }, { calls += "bump" }, menuOpen,
    )

    /**
     * Wraps a platform key event into Compose's KeyEvent, which the handler takes.
     */
    private fun key(code: Int, action: Int = ACTION_DOWN) = KeyEvent(android.view.KeyEvent(action, code))

    @Test fun liveAndVodKeys() {
        val vod = handler(PlayRequest("Film", "u", isLive = false))
        val live = handler(PlayRequest("News", "u1", isLive = true, playlist = channels))
        val liveAlone = handler(PlayRequest("News", "u1", isLive = true))
        assertTrue(vod(key(KEYCODE_DPAD_RIGHT)))
        assertTrue(live(key(KEYCODE_DPAD_RIGHT)))
        assertTrue(vod(key(KEYCODE_DPAD_DOWN)))
        assertTrue(live(key(KEYCODE_DPAD_DOWN)))
        assertTrue(live(key(KEYCODE_DPAD_UP)))
        assertTrue(liveAlone(key(KEYCODE_DPAD_UP)))
        assertFalse(live(key(KEYCODE_DPAD_DOWN, ACTION_UP)))
        // Traced in order: VOD Right gives fwd, live Right gives live, VOD Down gives menu, live
        // Down zaps 1, live Up zaps -1, and Up on a live request with no playlist gives bump; the
        // key-up is not consumed and adds nothing.
        assertEquals(listOf("fwd", "live", "menu", "zap1", "zap-1", "bump"), calls)
    }

    @Test fun nothingIsConsumedWhileTheMenuIsOpen() {
        menuOpen.value = true
        // With the menu open, even a live Down is passed on and no callback runs.
        assertFalse(handler(PlayRequest("News", "u1", isLive = true, playlist = channels))(key(KEYCODE_DPAD_DOWN)))
        assertEquals(emptyList<String>(), calls)
    }

    @Test fun zapWrapsAroundThePlaylist() {
        val request = PlayRequest("One", "u1", isLive = true, playlist = channels)
        val index = mutableStateOf(0)
        val status = mutableStateOf<String?>(null)
        val url = mutableStateOf<String?>("u1")
        val hint = mutableStateOf(false)
        val zap = PlayerZapLambda(request, index, status, url, hint)
        // From index 0 of three channels, -1 wraps to index 2, so the URL becomes "u3" and the
        // hint is shown.
        zap(-1)
        assertEquals(2, index.value)
        assertEquals("u3", url.value)
        assertTrue(hint.value)
        // From index 2, +1 wraps back to index 0 and "u1".
        zap(1)
        assertEquals("u1", url.value)
    }

    @Test fun swapHostMovesStreamUrlsOntoTheSessionHost() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val sessions = SessionStore(context)
        sessions.save(Session("C", "u", "p", "http://new:8080/base", emptyList()))
        // The repository's own base is never contacted; restore loads the session whose dns
        // swapHost uses.
        val repo = SignalRepository("http://127.0.0.1:9", "key", sessions, WatchStore(context))
        repo.restore()
        assertEquals("http://new:8080/base/live/u/p/42.ts", swapHost("http://old/live/u/p/42.ts", repo))
        // The old port 81 and the "/x" before "/movie/" are dropped.
        assertEquals("http://new:8080/base/movie/u/p/7.mkv", swapHost("http://old:81/x/movie/u/p/7.mkv", repo))
        // A local file URL has no host to move and comes back as it was.
        assertEquals("file:///sdcard/movie_7.mp4", swapHost("file:///sdcard/movie_7.mp4", repo))
        // Leaves no session saved for later tests in the same process.
        sessions.clear()
    }
}
