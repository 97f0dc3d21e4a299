/*
 * Builds the poster card for one movie in a grid with cols columns, wiring play, optional download
 * and left-edge focus actions. Index 0 takes the grid focus requester. Positions where index
 * modulo cols is 0 get an exit-left action built from the item scope and the category requester.
 * The download action is given the stream and the shared pending-download state.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.syveria.data.model.VodStream
import com.syveria.ui.components.PosterCard
import com.syveria.ui.player.PlayRequest

/**
 * Grid item that renders one movie stream; a download action is offered only
 * when [allowDownload] is set.
 */
internal class VodStreamItem(
    private val items: List<VodStream>,
    private val allowDownload: Boolean,
    private val gridFocus: FocusRequester,
    private val cols: Int,
    private val vm: MoviesViewModel,
    private val onPlay: (PlayRequest) -> Unit,
    private val pendingDownloadState: MutableState<VodStream?>,
    private val categoryFocus: FocusRequester,
    private val focusInGridState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val stream = items.get(index)
        val download: (() -> Unit)?
        if (allowDownload) {
            download = remember(stream) { PendingDownloadAction(stream, pendingDownloadState) }
        } else {
            download = null
        }
        // Only index 0 gets the requester; every other poster passes null, so the grid has a
        // single requester target.
        val req = if (index == 0) gridFocus else null
        // With cols = 4, indices 0, 4 and 8 satisfy index % cols == 0 and get an exit-left action,
        // while index 5 gives 5 % 4 = 1 and gets null; cols of 0 would throw on the modulo.
        val exitLeft: (() -> Unit)?
        if (index % cols == 0) {
            // The focus action is re-created when the item scope changed
            exitLeft = remember(itemScope) { FocusMovieItem(itemScope, categoryFocus) }
        } else {
            exitLeft = null
        }
        // Keyed on vm, stream and onPlay, so a new callback from the caller replaces the old
        // action.
        val playAction = remember(vm, stream, onPlay) { PlayMovieAction(vm, stream, onPlay) }
        // Remembered with no keys, so it is created once while this item stays composed.
        val focusAction = remember { EnterMovieGridAction(focusInGridState) }
        PosterCard(stream.name, stream.streamIcon, playAction, focusAction, download, false, req, exitLeft, true, 0)
    }
}
