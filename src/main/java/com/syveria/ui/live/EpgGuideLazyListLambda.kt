package com.syveria.ui.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.player.PlayRequest

/**
 * Fills the guide's lazy channel list with one row per channel.
 */
class EpgGuideLazyListLambda(
    private val model: LiveViewModel,
    private val windowStart: Long,
    private val hScroll: ScrollState,
    private val targetId: Int?,
    private val entryFocus: FocusRequester,
    private val onEnterGuide: () -> Unit,
    private val onExitToCategories: () -> Unit,
    private val isTv: Boolean,
    private val onLivePlayed: (Int) -> Unit,
    private val repo: SignalRepository,
    private val onPlay: (PlayRequest) -> Unit,
    private val nowSec: MutableState<Long>,
    private val focused: MutableState<EpgProgramme?>,
    private val focusedChannel: MutableState<String>
) : (LazyListScope) -> Unit {
    /**
     * Forwards the captured values in constructor order with the list scope last. nowSec, focused
     * and focusedChannel are passed as MutableState holders, so the content reads their values
     * when it runs, not when this was built.
     */
    override fun invoke(scope: LazyListScope) {
        epgGuideLazyContent(model, windowStart, hScroll, targetId, entryFocus, onEnterGuide, onExitToCategories, isTv, onLivePlayed, repo, onPlay, nowSec, focused, focusedChannel, scope)
    }
}

/**
 * One guide row per channel of the selected category, keyed by stream id; each row is drawn by
 * [GuideItemContent], which marks the played channel and hands the whole list on as the playlist.
 */
fun epgGuideLazyContent(
    model: LiveViewModel,
    windowStart: Long,
    hScroll: ScrollState,
    targetId: Int?,
    entryFocus: FocusRequester,
    onEnterGuide: () -> Unit,
    onExitToCategories: () -> Unit,
    isTv: Boolean,
    onLivePlayed: (Int) -> Unit,
    repo: SignalRepository,
    onPlay: (PlayRequest) -> Unit,
    nowSec: MutableState<Long>,
    focused: MutableState<EpgProgramme?>,
    focusedChannel: MutableState<String>,
    scope: LazyListScope,
) {
    val items = model.channels
    val row = GuideItemContent(items, model, windowStart, hScroll, targetId, entryFocus, onEnterGuide, onExitToCategories, isTv, onLivePlayed, repo, onPlay, nowSec, focused, focusedChannel)
    scope.items(
        items.size,
        key = GuideItemKeyLambda({ it.streamId }, items),
        contentType = GuideItemContentTypeLambda(GuideNullContentType, items),
    ) { i -> row(this, i) }
}
