/*
 * Drives the real player screen through the app: a movie reaches ready, seeks, saves its position
 * on leaving and resumes there; the Down key zaps a live channel to the next; and a stream on a
 * dead host is moved onto the working one. Player state is read on the main thread through
 * onPlayer and polled until it matches, and the host test also moves Robolectric's main looper on
 * so ExoPlayer's retries run.
 */
package com.syveria.ui.player

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.Player
import com.syveria.AppTest
import com.syveria.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest : AppTest() {

    /** [tick] moves Robolectric's still clock on, which ExoPlayer's load retries wait on. */
    private fun awaitPlayer(what: String, tick: Boolean = false, check: (Player) -> Boolean) = try {
        rule.waitUntil(20_000) {
            // Each poll moves the main looper on by 200 ms when tick is set.
            if (tick) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            onPlayer { p -> p != null && check(p) }
        }
    } catch (e: Throwable) { throw AssertionError("player never $what", e) }

    /**
     * Reads "null" when no media item is loaded.
     */
    private fun uri() = onPlayer { it?.currentMediaItem?.localConfiguration?.uri.toString() }

    @Test fun aMovieReachesReadySavesItsPositionOnLeavingAndResumesThere() {
        launch(signedIn = true)
        dismissUpdate()
        click("Movies")
        click("The Long Night")
        awaitPlayer("ready") { it.playbackState == Player.STATE_READY }
        // Right seeks forward from near 0, so the position should settle between 10 and 11
        // seconds.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        // Robolectric has no mu-law decoder, so nothing plays and the player's clock, Robolectric's, only creeps on.
        val near = 10_000L..11_000L
        awaitPlayer("seeked") { it.currentPosition in near }
        back()
        // The position is saved on leaving, so the test waits for it to reach the store.
        rule.waitUntil(10_000) { runBlocking { repo().watch.position("movie:501") } in near }
        val saved = runBlocking { repo().watch.position("movie:501") }
        click("The Long Night")
        // Playing again must start within a second after the saved position.
        awaitPlayer("resumed") { it.playbackState == Player.STATE_READY && it.currentPosition in saved..saved + 1_000 }
    }

    @Test fun theDownKeyZapsALiveChannelToTheNextOne() {
        launch(signedIn = true)
        dismissUpdate()
        click("Signal News")
        awaitPlayer("loaded the channel") { it.currentMediaItem != null }
        // Signal News is stream 101 on the signed-in user's path.
        assertTrue(uri().endsWith("/live/alice/secret/101.ts"))
        rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) }
        // Down moves to the next channel, stream 102, and its name City Live shows.
        awaitPlayer("zapped") { it.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/102.ts") }
        await("City Live")
    }

    @Test fun anErrorOnADeadHostMovesTheStreamOntoTheWorkingHost() {
        launch(signedIn = true)
        dismissUpdate()
        // The stream URL points at the dead port, while the saved session's host is the stub.
        val request = PlayRequest("Signal News", "${StubServer.DEAD}/live/alice/secret/101.ts", isLive = true)
        // The player screen replaces the activity's content so it opens on this request directly.
        scenario.onActivity { it.setContent { PlayerScreen(request, repo()) {} } }
        awaitPlayer("moved host", tick = true) { it.currentMediaItem?.localConfiguration?.uri.toString() == "${stub.url}/live/alice/secret/101.ts" }
        // The session's host must still be the working stub after the move.
        assertEquals(stub.url, repo().session?.dns)
    }
}
