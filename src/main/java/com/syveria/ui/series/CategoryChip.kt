/*
 * Renders one entry of the category list as a full-width, single-line chip whose colours show
 * focus and selection. Because the LaunchedEffect sits inside if (focused), it starts each time
 * the chip becomes focused, not on every recomposition, and writes false to the shared focusInGrid
 * flag.
 */
package com.syveria.ui.series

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
import com.syveria.ui.theme.Bg
import com.syveria.ui.theme.Surface
import com.syveria.ui.theme.Surface2
import com.syveria.ui.theme.TextMuted
import com.syveria.ui.theme.TextPrimary

@Composable
internal fun CategoryChip(
    focused: Boolean,
    active: Boolean,
    focusInGrid: MutableState<Boolean>,
    cat: Category,
) {
    // A focused category chip means focus has left the grid.
    if (focused) LaunchedEffect(Unit) { focusInGrid.value = false }
    // Focus takes priority over selection: a chip that is both focused and active gets Surface2,
    // not Bg.
    Box(
        Modifier
            .fillMaxWidth()
            .background(
                when { focused -> Surface2; active -> Bg; else -> Surface },
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Names too long for one line end in an ellipsis.
        Text(
            cat.categoryName,
            color = if (active || focused) TextPrimary else TextMuted,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
