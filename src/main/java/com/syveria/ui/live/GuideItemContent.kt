/*
 * Composes the guide row for one channel position. It reads the stream, its cached programmes, the
 * current time and whether the row is the focus target. It wraps view-model actions in remembered
 * callbacks and passes them all to GuideRow. Focusing a programme writes the shared focused and
 * focusedChannel states before calling onEnterGuide. Playing marks the channel and sends a
 * PlayRequest built from the full channel list.
 */
package com.syveria.ui.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.syveria.data.model.LiveStream
import com.syveria.data.repo.SignalRepository
import com.syveria.ui.player.PlayItem
import com.syveria.ui.player.PlayRequest

/**
 * Composes the guide row for the channel at the given list position.
 */
class GuideItemContent(
    private val items: List<LiveStream>,
    private val vm: LiveViewModel,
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
    private val focusedChannel: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be below items.size, or this indexing throws.
        val stream = items[i]
        // Null until the view model holds programmes for this stream id; loadGuide is passed
        // alongside so they can be requested.
        val list = vm.guideEpg[stream.streamId]
        // Reading the state during composition makes this row recompose whenever nowSec changes.
        val now = nowSec.value
        val streamId = stream.streamId
        // Only the row whose stream id matches targetId gets entryFocus; a null targetId leaves
        // every row without one.
        val requester = if (targetId != null && streamId == targetId) {
            entryFocus
        } else {
            null
        }
        // The remember keys keep this callback the same across recompositions until the view model
        // or stream changes.
        val loadGuide: () -> Unit = remember(vm, stream) {
            { vm.loadGuideEpg(stream.streamId) }
        }
        val onFocusNow: (EpgProgramme?) -> Unit =
            remember(stream, onEnterGuide) {
                { programme: EpgProgramme? ->
                    focused.value = programme
                    focusedChannel.value = stream.name
                    onEnterGuide.invoke()
                }
            }
        val toggleFavourite: () -> Unit = remember(vm, stream) {
            { vm.toggleFavourite(stream.streamId) }
        }
        // With channels A, B, C and this stream B, the playlist has three items and startIndex is
        // 1; if the stream is no longer in vm.channels, indexOfFirst gives -1, which is coerced to
        // 0.
        val play: () -> Unit = remember(onLivePlayed, stream, vm, repo, onPlay) {
            {
                onLivePlayed.invoke(stream.streamId)
                vm.markPlayed(stream.streamId)
                // The whole channel list becomes the playlist, starting at this channel.
                val playlist = vm.channels.map { PlayItem(it.name, repo.liveUrl(it.streamId)) }
                val startIndex = vm.channels.indexOfFirst { it.streamId == stream.streamId }.coerceAtLeast(0)
                onPlay.invoke(
                    PlayRequest(
                        stream.name,
                        repo.liveUrl(stream.streamId),
                        true,
                        playlist = playlist,
                        playlistIndex = startIndex
                    )
                )
            }
        }
        GuideRow(
            stream = stream,
            programmes = list,
            windowStart = windowStart,
            nowSec = now,
            hScroll = hScroll,
            isFavourite = vm.favourites.contains(stream.streamId),
            managedFocus = requester,
            load = loadGuide,
            onFocusNow = onFocusNow,
            onToggleFavourite = toggleFavourite,
            onExitToCategories = onExitToCategories,
            isTv = isTv,
            onPlay = play
        )
    }
}
