/*
 * Renders one entry of the category list as a flat focusable card, looked up by its position in
 * the supplied list. The entry whose id matches the view model's selected id gets the shared
 * category focus requester, so requests on that requester land on the selected entry. A preview
 * key handler built from the item scope and the grid requester is attached, so it sees key events
 * before the card does.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp

import com.syveria.data.model.Category
import com.syveria.ui.components.FocusCard

/**
 * Lazy list item that renders one movie category; the selected category
 * receives [categoryFocus].
 */
internal class MoviesCategoryItem(
    private val items: List<Category>,
    private val vm: MoviesViewModel,
    private val categoryFocus: FocusRequester,
    private val gridFocus: FocusRequester,
    private val focusInGridState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val category = items.get(index)
        // Matching is by id, so when no category has the selected id, no entry carries the
        // requester.
        val selected = category.categoryId == vm.selectedCategoryId
        var modifier: Modifier = Modifier
        if (selected) {
            modifier = modifier.focusRequester(categoryFocus)
        }
        // The key handler is re-created when the item scope changed
        val keyHandler = remember(itemScope) { GridRightKeyHandler(itemScope, gridFocus) }
        // Remembered per view model and category, so the click action keeps its identity across
        // recompositions while neither changes.
        val action = remember(vm, category) { SelectCategoryAction(vm, category) }
        // Not remembered: the label is rebuilt on each composition from the current selection and
        // the shared grid-focus state.
        val content = CategoryLabel(selected, focusInGridState, category)
        FocusCard(action, modifier.onPreviewKeyEvent(keyHandler), RoundedCornerShape(0.dp), 1.0f, null, false) { content(it) }
    }
}
