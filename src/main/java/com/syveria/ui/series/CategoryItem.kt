package com.syveria.ui.series

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.syveria.data.model.Category
import com.syveria.ui.components.FocusCard

import kotlin.jvm.internal.Lambda

/**
 * Draws one category row. Right arrow jumps to the grid, and a click selects the category.
 */
class CategoryItem(
  val items: List<Category>,
  val vm: SeriesViewModel,
  val categoryFocus: FocusRequester,
  val gridFocus: FocusRequester,
  val focusInGrid: MutableState<Boolean>
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
  public override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty = changed
    // Bits 1–2 of changed hold scope's state. Zero means unknown, so the composer compares it:
    // 0b0100 for changed, 0b0010 for same.
    if (changed and 0b0110 == 0) {
      dirty = changed or
        if (composer.changed(scope)) 0b0100 else 0b0010
    }
    // Bits 4–5 do the same for index: 0b00100000 for changed, 0b00010000 for same.
    if (changed and 0b00110000 == 0) {
      dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
    }
    // Skips only when the masked dirty bits match the unchanged pattern and the composer allows
    // skipping. Otherwise the whole body runs again.
    if (dirty and 0b10010011 == 0b10010010 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
      }
      val category = items[index]
      composer.startReplaceGroup(-1649379667)
      // Only the selected category carries categoryFocus, so the grid's left-edge request lands on
      // it.
      val selected = category.categoryId == vm.selectedCategoryId
      var catModifier: Modifier = Modifier
      if (selected) catModifier = catModifier.focusRequester(categoryFocus)
      composer.startReplaceGroup(1886462887)
      // Re-create the key handler when the item scope changes
      val invalid = (dirty and 0b1110 xor 6) > 4 && composer.changed(scope) || dirty and 0b0110 == 4
      var keyHandler = composer.rememberedValue()
      // Empty means nothing is stored yet in this slot, so the first composition always builds the
      // handler.
      if (invalid || keyHandler === Composer.Companion.Empty) {
        val value: (KeyEvent) -> Boolean = { event ->
          if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            gridFocus.requestFocus()
            true
          } else false
        }
        composer.updateRememberedValue(value)
        keyHandler = value
      }
      val onKey = keyHandler as (KeyEvent) -> Boolean
      composer.endReplaceGroup()
      val keyModifier = catModifier.onPreviewKeyEvent(onKey)
      composer.startReplaceGroup(1886470647)
      // Non-short-circuit or: both comparisons run every time.
      val clickInvalid = composer.changedInstance(vm) or composer.changed(category)
      var clickHandler = composer.rememberedValue()
      if (clickInvalid || clickHandler === Composer.Companion.Empty) {
        // Captures this category, so the handler is rebuilt when the category or the vm instance
        // changes.
        val value: () -> Unit = { vm.selectedCategoryId = category.categoryId }
        composer.updateRememberedValue(value)
        clickHandler = value
      }
      val onClick = clickHandler as () -> Unit
      composer.endReplaceGroup()
      FocusCard(
        onClick = onClick,
        modifier = keyModifier,
        shape = RoundedCornerShape(0.dp),
        scale = 1f
      ) {
        val focused = it.isFocused
        NvCatPill(
          name = category.categoryName,
          selected = selected,
          focused = focused,
          focusInGrid = focusInGrid.value,
          modifier = Modifier.height(44.dp).fillMaxWidth()
        )
      }
      // Closes the group opened before the selection check. Start and end calls must balance.
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
