/*
 * Renders one row of a lazy category list as a focus card wrapping a chip, picked from items by
 * index. Only the row whose categoryId equals vm.selectedCategoryId attaches categoryFocus, so
 * that requester targets the selected category. Preview key events go to a handler built with
 * gridFocus, and a click runs an action built from vm and the category.
 */
package com.syveria.ui.series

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

class CategoryItem(
  val items: List<Category>,
  val vm: SeriesViewModel,
  val categoryFocus: FocusRequester,
  val gridFocus: FocusRequester,
  val focusInGrid: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
      val category = items[index]
      val selected = category.categoryId == vm.selectedCategoryId
      var catModifier: Modifier = Modifier
      if (selected) catModifier = catModifier.focusRequester(categoryFocus)
      // Re-create the key handler when the item scope changes
      val onKey = remember(scope) { GridRightKeyHandler(scope, gridFocus) }
      val keyModifier = catModifier.onPreviewKeyEvent(onKey)
      // Remembered on vm and category, so the click action is rebuilt only when either of them
      // changes.
      val onClick = remember(vm, category) { SelectCategoryAction(vm, category) }
      FocusCard(
        onClick = onClick,
        modifier = keyModifier,
        shape = RoundedCornerShape(0.dp),
        focusedScale = 1f
      ) {
        val focused = it
        CategoryChip(
          focused = focused,
          active = selected,
          focusInGrid = focusInGrid,
          cat = category,
        )
      }
  }
}
