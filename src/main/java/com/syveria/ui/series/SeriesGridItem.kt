/*
 * Draws one series poster in a lazy grid, opening the series via the view model on click and
 * routing focus into and out of the grid.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.syveria.data.model.SeriesStream
import com.syveria.ui.components.PosterCard

@Composable
private fun LazyGridItemScope.SeriesGridItem(
    items: List<SeriesStream>,
    index: Int,
    gridFocus: FocusRequester,
    cols: Int,
    vm: SeriesViewModel,
    categoryFocus: FocusRequester,
    focusInGrid: MutableState<Boolean>
) {
    // index must be a valid position in items, or this lookup throws.
    val item = items[index]
    // Only index 0 takes gridFocus, so focusing the grid lands on the first poster; with cols 4,
    // indices 0, 4 and 8 get onExitLeft.
    PosterCard(
        title = item.name,
        imageUrl = item.cover,
        onClick = {
            vm.open(item)
        },
        onFocused = {
            focusInGrid.value = true
        },
        requester = if (index == 0) gridFocus else null,
        // Items in the first column hand focus back to the category list when moving left
        onExitLeft = if (index % cols == 0) {
            { categoryFocus.requestFocus()
                Unit
            }
        } else {
            null
        },
        fillWidth = true
    )
}
