package com.syveria.ui.movies

import androidx.compose.runtime.MutableState
import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.player.PlayRequest

internal class ContinueWatchingAction(

    private val isTv: Boolean,
    private val rec: WatchRecord,
    private val vm: MoviesViewModel,
    private val onPlay: (PlayRequest) -> Unit,

    private val continueChoice: MutableState<WatchRecord?>,
) : () -> Unit {
    // On TV the user is asked how to continue; elsewhere playback resumes directly.
    override fun invoke() {
        // On TV nothing plays here; rec is only stored in continueChoice for a later decision.
        if (isTv) continueChoice.value = rec
        else vm.resume(rec, onPlay)
    }

}
