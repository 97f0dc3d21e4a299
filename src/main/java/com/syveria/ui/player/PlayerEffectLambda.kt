package com.syveria.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.syveria.data.repo.SignalRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the player screen's state so the disposable effect can be handed over as a plain function
 * object.
 */
class PlayerEffectLambda(private val player: ExoPlayer, private val request: PlayRequest, private val status: MutableState<String?>, private val isPlaying: MutableState<Boolean>, private val scope: CoroutineScope, private val repo: SignalRepository, private val currentUrl: MutableState<String?>, private val view: PlayerView): Function1<DisposableEffectScope, DisposableEffectResult> {

    override fun invoke(DisposableEffect: DisposableEffectScope): DisposableEffectResult {
        // All setup and teardown is done by playerDisposeEffect; this only passes the captured
        // state along.
        return playerDisposeEffect(player, request, status, isPlaying, scope, repo, currentUrl, view, DisposableEffect)
    }
}

/**
 * Attaches the listener and the view, loads [currentUrl] (a resumable VOD request from its saved
 * position in the watch store) and starts playback. The result releases it all again.
 */
fun playerDisposeEffect(
    player: ExoPlayer,
    request: PlayRequest,
    status: MutableState<String?>,
    isPlaying: MutableState<Boolean>,
    scope: CoroutineScope,
    repo: SignalRepository,
    currentUrl: MutableState<String?>,
    view: PlayerView,
    effect: DisposableEffectScope,
): DisposableEffectResult {
    val listener = PlayerListener(request, status, isPlaying, scope, repo, currentUrl)
    player.addListener(listener)
    view.player = player
    status.value = "Loading\u2026"
    // The saved position is read off the main thread; the player is only touched on it.
    scope.launch(Dispatchers.Main) {
        val resume = request.resume
        val start = if (resume != null && !request.isLive) repo.watch.position(resume.key) else 0L
        currentUrl.value?.let { player.setMediaItem(MediaItem.fromUri(it), start) }
        player.prepare()
        player.play()
    }
    return PlaybackDisposable(request, player, listener, view, repo)
}
