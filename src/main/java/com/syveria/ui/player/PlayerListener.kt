/*
 * Mirrors ExoPlayer callbacks into Compose state and retries after playback errors. Buffering and
 * readiness set the status text, and isPlaying follows the player. On an error, a coroutine
 * refreshes DNS; if that succeeds, swapHost rewrites currentUrl onto the session's host, and if it
 * fails, the status shows a message instead.
 */
package com.syveria.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

import com.syveria.data.repo.SignalRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayerListener(private val request: PlayRequest, private val status: MutableState<String?>, private val isPlaying: MutableState<Boolean>, private val scope: CoroutineScope, private val repo: SignalRepository, private val currentUrl: MutableState<String?>): Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int): Unit {
        status.value = when (playbackState) {
            Player.STATE_BUFFERING -> "Loading\u2026"
            Player.STATE_READY -> null
            // A finished VOD clears the status; only live streams show an end message.
            Player.STATE_ENDED -> if (request.isLive) "Stream ended" else null
            else -> status.value
        }
    }

    override fun onIsPlayingChanged(playing: Boolean): Unit {
        isPlaying.value = playing
    }

    override fun onPlayerError(error: PlaybackException): Unit {
        // Re-resolve the service host and retry the current URL on it.
        status.value = "Reconnecting\u2026"
        scope.launch {
            val fresh = repo.refreshDns()
            if (fresh) {
                currentUrl.value = swapHost(currentUrl.value, repo)
                status.value = "Loading\u2026"
            } else {
                status.value = "Can't reach the service right now. Try again shortly."
            }
        }
    }
}

/**
 * Moves a panel stream URL ({host}/live|movie|series/{user}/{pass}/{file}) onto the session's
 * current host. Anything else, such as a downloaded file, is returned as it is.
 */
fun swapHost(url: String?, repo: SignalRepository): String? {
    // Without a session, the URL comes back unchanged.
    val dns = repo.session?.dns ?: return url
    val path = url?.let { Regex("/(live|movie|series)/[^/]+/[^/]+/[^/]+$").find(it) } ?: return url
    return dns + path.value
}
