package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.components.PosterCard
import com.syveria.ui.player.PlayRequest

/**
 * Draws one poster in a grid of cols columns. It wires focus back to the categories and the click,
 * focus and long-click actions.
 */
class GridPosterItem(
  val items: List<WatchRecord>,
  val isTv: Boolean,
  val gridFocus: FocusRequester,
  val cols: Int,
  val vm: SeriesViewModel,
  val onPlay: (PlayRequest) -> Unit,
  val categoryFocus: FocusRequester,
  val continueChoice: MutableState<WatchRecord?>,
  val focusInGrid: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(
    scope: LazyGridItemScope,
    index: Int,
  ) {
      val rec = items[index]
      // Only index 0 takes gridFocus, so Right from a category always lands on the first poster.
      val r = if (index == 0) gridFocus else null
      // Only items in the first column can move focus back to the categories
      val onLeftEdge: (() -> Unit)? =
        if (index % cols == 0) remember(scope) { FocusCategoryAction(scope, categoryFocus) } else null
      // On TV the user picks how to continue; elsewhere playback resumes directly.
      val onClick = remember(isTv, rec, vm, onPlay) { ResumeOrChooseAction(isTv, rec, vm, onPlay, continueChoice) }
      // Remembered once with no keys, so it keeps the focusInGrid from first composition.
      val onFocus = remember { SetFocusInGridAction(focusInGrid) }
      // Long click removes the record from the Continue shelf, as the badge does.
      val onLongClick = remember(vm, rec) { RemoveFromContinueAction(vm, rec) }
      PosterCard(
        title = rec.title,
        imageUrl = rec.poster,
        onClick = onClick,
        onFocused = onFocus,
        onLongClick = onLongClick,
        showRemoveBadge = !isTv,
        requester = r,
        onExitLeft = onLeftEdge,
        fillWidth = true
      )
  }
}
