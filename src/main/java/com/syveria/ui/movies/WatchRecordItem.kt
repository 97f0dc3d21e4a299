/*
 * Builds the poster card for one continue-watching record, using the same focus layout as the
 * movie grid: index 0 takes the grid requester, and first-column items get an exit-left action. A
 * remove action keyed on the record is always passed, and its badge is shown only off TV. The main
 * action receives the TV flag and the shared continue-choice state along with the record and the
 * play callback.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.components.PosterCard
import com.syveria.ui.player.PlayRequest

/**
 * Grid item that renders one continue-watching record; items in the first
 * column can move focus back to the category list.
 */
internal class WatchRecordItem(
    private val items: List<WatchRecord>,
    private val isTv: Boolean,
    private val gridFocus: FocusRequester,
    private val cols: Int,
    private val vm: MoviesViewModel,
    private val onPlay: (PlayRequest) -> Unit,
    private val categoryFocus: FocusRequester,
    private val continueChoiceState: MutableState<WatchRecord?>,
    private val focusInGridState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val record = items.get(index)
        // The remove action is still built and passed when this is false; only the badge flag
        // changes.
        val showRemoveBadge = !isTv
        val req = if (index == 0) gridFocus else null
        // With cols = 3, indices 0, 3 and 6 satisfy index % cols == 0, while index 4 gives 1 and
        // gets null.
        val exitLeft: (() -> Unit)?
        if (index % cols == 0) {
            // The focus action is re-created when the item scope changed
            exitLeft = remember(itemScope) { FocusCategoryItem(itemScope, categoryFocus) }
        } else {
            exitLeft = null
        }
        // continueChoiceState is not among the keys, so a different state object passed later
        // would not rebuild the action.
        val action = remember(isTv, record, vm, onPlay) { ContinueWatchingAction(isTv, record, vm, onPlay, continueChoiceState) }
        val focusAction = remember { EnterCategoryGridAction(focusInGridState) }
        // Keyed on vm and record, so each record keeps its own remove action.
        val removeAction = remember(vm, record) { RemoveContinueAction(vm, record) }
        PosterCard(record.title, record.poster, action, focusAction, removeAction, showRemoveBadge, req, exitLeft, true, 0)
    }
}
