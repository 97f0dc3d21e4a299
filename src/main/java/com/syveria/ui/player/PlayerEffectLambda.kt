package com.syveria.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.syveria.data.repo.SignalRepository

import kotlinx.coroutines.CoroutineScope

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
