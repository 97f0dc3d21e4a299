package com.syveria.ui.series

import androidx.compose.runtime.MutableState

import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.player.PlayRequest

// On TV the user picks how to continue; elsewhere playback resumes directly.
internal class ResumeOrChooseAction(
    private val isTv: Boolean,
    private val rec: WatchRecord,
    private val vm: SeriesViewModel,
    private val onPlay: (PlayRequest) -> Unit,
    private val continueChoice: MutableState<WatchRecord?>,
) : Function0<Unit> {
    override fun invoke() {
        // On TV a non-null continueChoice holds the record awaiting the choice, and no playback
        // starts here.
        if (isTv) continueChoice.value = rec else vm.resume(rec, onPlay)
    }
}
