package com.syveria.ui.series

import androidx.compose.runtime.MutableState
import com.syveria.data.model.Episode
import com.syveria.ui.player.PlayRequest

internal class SeriesDetailPlayAction(
    private val vm: SeriesViewModel,
    private val ep: Episode,
    private val onPlay: (PlayRequest) -> Unit,
) : () -> Unit {
    /** Playback goes through vm.playEpisode; onPlay is passed along, not called here. */
    override fun invoke() = vm.playEpisode(ep, onPlay)
}

internal class SeriesDetailDownloadAction(
    private val ep: Episode,
    private val pendingEpisode: MutableState<Episode?>,
) : () -> Unit {
    /** Only records the episode as pending; the download starts once confirmed. */
    override fun invoke() { pendingEpisode.value = ep }
}
