/*
 * Draws one movie category row: a name, an optional count, and backgrounds for the focused and
 * selected states. Focus is reported through onFocused and a click through onSelected; the caller
 * decides what those do.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.signal
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textFaint
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

/** One row of the movie category sidebar, with its item count when known. */
@Composable
fun CategoryItem(
    name: String,
    count: Int?,
    isContinue: Boolean,
    selected: Boolean,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    onSelected: () -> Unit,
) {
    // Only a row given a requester can be the target of focus requests; the others get a plain
    // Modifier.
    val modifier = focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier
    // onFocused runs once each time the row gains focus. Its effect exists only while the row is
    // focused, so it leaves composition when focus goes and relaunches on the next focus.
    FocusCard(onClick = onSelected, modifier = modifier, shape = RoundedCornerShape(0.dp), focusedScale = 1f, showBorder = false) { focused ->
        if (focused) LaunchedEffect(Unit) { onFocused() }
        Row(
            Modifier.fillMaxWidth().background(if (focused) surface2 else if (selected) bg else surface)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A Continue row is always drawn in the signal color, whatever its selected or focused
            // state.
            Text(
                name, modifier = Modifier.weight(1f),
                color = if (isContinue) signal else if (selected || focused) textPrimary else textMuted,
                fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Null hides the count; zero still shows "0".
            if (count != null) Text("$count", color = textFaint, fontSize = 12.sp)
        }
    }
}
