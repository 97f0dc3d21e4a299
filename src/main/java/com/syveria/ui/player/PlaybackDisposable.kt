/*
 * Ends a playback session when its Compose effect is disposed. For a non-live request that carries
 * resume info, it first saves the player's current position and duration to the watch store under
 * the resume key. It then detaches the listener and the view and releases the player.
 */
package com.syveria.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.syveria.data.prefs.WatchRecord
import com.syveria.data.repo.SignalRepository

class PlaybackDisposable(private val request: PlayRequest, private val player: ExoPlayer, private val listener: PlayerListener, private val playerView: PlayerView, private val repo: SignalRepository): DisposableEffectResult {

    override fun dispose(): Unit {
        request.resume?.let { r ->
            if (!request.isLive) {
                repo.watch.saveProgressAsync(
                    WatchRecord(
                        key = r.key, kind = r.kind, refId = r.refId, ext = r.ext,
                        title = request.title, poster = r.poster,
                        position = player.currentPosition,
                        duration = player.duration,
                        updated = System.currentTimeMillis(),
                    )
                )
            }
        }
        player.removeListener(listener)
        // The view is detached before release so it no longer points at a player that has been
        // released.
        playerView.player = null
        player.release()
    }
}
