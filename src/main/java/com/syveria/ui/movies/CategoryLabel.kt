/*
 * Draws one category row, coloured by focus and selection, and sets the shared grid-focus flag to
 * false whenever the row takes focus.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syveria.data.model.Category
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

internal class CategoryLabel(

    private val selected: Boolean,
    private val focusInGrid: MutableState<Boolean>,
    private val cat: Category,
) {
    /**
     * Focus wins over selection for the background: focused gives surface2, otherwise selected
     * gives bg and unselected gives surface; e.g. focused=false, selected=true gives bg with
     * textPrimary.
     */
    @Composable
    operator fun invoke(focused: Boolean) {
        // A focused category means focus has left the grid.
        if (focused) LaunchedEffect(Unit) { focusInGrid.value = false }
        // The effect above is keyed on Unit, so it runs each time focused turns true and the
        // effect enters composition, not on every recomposition.
        Box(
            Modifier
                .fillMaxWidth()
                .background(if (focused) surface2 else if (selected) bg else surface)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Selected or focused rows use textPrimary, others textMuted; long names are cut to
            // one line with an ellipsis.
            Text(
                cat.categoryName,
                color = if (selected || focused) textPrimary else textMuted,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }

}
