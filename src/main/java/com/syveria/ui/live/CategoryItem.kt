/*
 * Draws one Live TV category row and ties it into sidebar focus. Whether the row is selected comes
 * from comparing its category id with the view model's selectedCategoryId, and a click calls
 * selectCategory. Focus on a row calls onExpandSidebar. The preview key handler sends Right
 * presses to the channel list's focus requester.
 */
package com.syveria.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syveria.data.model.Category
import com.syveria.ui.components.FocusCard
import com.syveria.ui.theme.bg
import com.syveria.ui.theme.surface
import com.syveria.ui.theme.surface2
import com.syveria.ui.theme.textMuted
import com.syveria.ui.theme.textPrimary

/**
 * One row of the Live TV category sidebar. The selected row holds [categoryFocus]; focusing a row
 * expands the sidebar, OK selects it and ▶ moves into the channel list.
 */
@Composable
fun CategoryItem(
    category: Category,
    vm: LiveViewModel,
    categoryFocus: FocusRequester,
    onExpandSidebar: () -> Unit,
    listFocus: FocusRequester,
) {
    val selected = category.categoryId == vm.selectedCategoryId
    FocusCard(
        onClick = { vm.selectCategory(category.categoryId) },
        modifier = (if (selected) Modifier.focusRequester(categoryFocus) else Modifier).onPreviewKeyEvent {
            // A Right key-down is always consumed, even if requestFocus throws because listFocus
            // is not attached, since runCatching swallows the failure. Other keys and key-ups pass
            // through.
            if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) { runCatching { listFocus.requestFocus() }; true } else false
        },
        shape = RoundedCornerShape(0.dp),
        focusedScale = 1f,
        showBorder = false,
    ) { focused ->
        if (focused) LaunchedEffect(Unit) { onExpandSidebar() }
        // Focus outranks selection for the background: a focused row uses surface2, a selected row
        // bg, and the others surface.
        Box(Modifier.fillMaxWidth().background(if (focused) surface2 else if (selected) bg else surface).padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text(
                category.categoryName, color = if (selected || focused) textPrimary else textMuted,
                fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
