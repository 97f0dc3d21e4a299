/*
 * Lazy-list item showing the episode at index as an EpisodeRow with a play callback and, if
 * downloads are allowed, a download callback.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.syveria.data.model.Episode
import com.syveria.ui.player.PlayRequest

@Composable
internal fun LazyItemScope.SeriesEpisodeItem(
    items: List<Episode>,
    index: Int,
    vm: SeriesViewModel,
    onPlay: (PlayRequest) -> Unit,
    allowDownload: Boolean,
    pendingEpisode: MutableState<Episode?>,
) {
    // index must lie within items, or this throws.
    val ep = items[index]
    // Keyed on all three inputs so recompositions reuse the callback until one changes.
    val onPlayClick = remember(vm, ep, onPlay) { SeriesDetailPlayAction(vm, ep, onPlay) }
    // The download action is only offered when downloads are allowed.
    val onDownload = if (allowDownload) {
        remember(ep) { SeriesDetailDownloadAction(ep, pendingEpisode) }
    } else {
        null
    }
    EpisodeRow(ep, onPlayClick, onDownload)
}
