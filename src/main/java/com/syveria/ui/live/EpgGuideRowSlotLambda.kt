package com.syveria.ui.live

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.syveria.data.model.LiveStream

/**
 * Recomposes a guide row with the arguments it was first composed with.
 */
class EpgGuideRowSlotLambda(
    private val stream: LiveStream,
    private val list: List<EpgProgramme>?,
    private val windowStart: Long,
    private val nowSec: Long,
    private val hScroll: ScrollState,
    private val contains: Boolean,
    private val requester: FocusRequester?,
    private val onLoadGuide: () -> Unit,
    private val onProgrammeFocus: (EpgProgramme?) -> Unit,
    private val onToggleFav: () -> Unit,
    private val onExitToCategories: () -> Unit,
    private val isTv: Boolean,
    private val onPlayChannel: () -> Unit,
) {
    /**
     * Forwards the captured arguments, so recomposing from this slot reuses them, including
     * nowSec as a plain Long fixed at construction rather than a live state.
     */
    @Composable
    operator fun invoke() {
        GuideRow(stream, list, windowStart, nowSec, hScroll, contains, requester, onLoadGuide, onProgrammeFocus, onToggleFav, onExitToCategories, isTv, onPlayChannel)
    }
}
