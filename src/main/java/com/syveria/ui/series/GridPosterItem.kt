package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester

import com.syveria.data.prefs.WatchRecord
import com.syveria.ui.components.PosterCard

import kotlin.jvm.internal.Lambda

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
  val onPlay: (WatchRecord) -> Unit,
  val categoryFocus: FocusRequester,
  val continueChoice: MutableState<WatchRecord?>,
  val focusInGrid: MutableState<Boolean>
) : Lambda<Unit>(4), (LazyGridItemScope, Int, Composer, Int) -> Unit {
  public override fun invoke(
    scope: LazyGridItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")
    var dirty = changed
    if (changed and 0b0110 == 0) {
      dirty = changed or
        if (composer.changed(scope)) 0b0100 else 0b0010
    }
    if (changed and 0b00110000 == 0) {
      dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
    }
    if (dirty and 0b10010011 == 0b10010010 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(
          1229287273,
          dirty,
          -1,
          "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)"
        )
      }
      val rec = items[index]
      composer.startReplaceGroup(-1647026860)
      // Only index 0 takes gridFocus, so Right from a category always lands on the first poster.
      val r = if (index == 0) gridFocus else null
      composer.startReplaceGroup(1886552805)
      // Only items in the first column can move focus back to the categories
      val onLeftEdge: (() -> Unit)?
      if (index % cols == 0) {
        // The nested group keeps this remembered slot apart from the branch that stores nothing.
        composer.startReplaceGroup(1886553538)
        val invalid = (dirty and 0b1110 xor 6) > 4 && composer.changed(scope) || dirty and 0b0110 == 4
        var leftEdge = composer.rememberedValue()
        if (invalid || leftEdge === Composer.Companion.Empty) {
          val value: () -> Unit = { categoryFocus.requestFocus() }
          composer.updateRememberedValue(value)
          leftEdge = value
        }
        onLeftEdge = leftEdge as () -> Unit
        composer.endReplaceGroup()
      } else {
        onLeftEdge = null
      }
      composer.endReplaceGroup()
      composer.startReplaceGroup(1886537552)
      // Non-short-circuit or: every comparison runs, whichever changed first.
      val clickInvalid = composer.changed(isTv) or composer.changed(rec) or
        composer.changedInstance(vm) or composer.changed(onPlay)
      var clickHandler = composer.rememberedValue()
      if (clickInvalid || clickHandler === Composer.Companion.Empty) {
        val value: () -> Unit = {
          if (isTv) {
            onPlay(rec)
          } else if (rec.watching) {
            continueChoice.value = rec
          } else {
            vm.stage2 = rec
          }
        }
        composer.updateRememberedValue(value)
        clickHandler = value
      }
      val onClick = clickHandler as () -> Unit
      composer.endReplaceGroup()
      composer.startReplaceGroup(1886545800)
      var focusHandler = composer.rememberedValue()
      // Remembered once with no keys, so it keeps the focusInGrid from first composition.
      if (focusHandler === Composer.Companion.Empty) {
        val value: () -> Unit = { focusInGrid.value = true }
        composer.updateRememberedValue(value)
        focusHandler = value
      }
      val onFocus = focusHandler as () -> Unit
      composer.endReplaceGroup()
      composer.startReplaceGroup(1886541172)
      val longClickInvalid = composer.changedInstance(vm) or composer.changed(rec)
      var longClickHandler = composer.rememberedValue()
      if (longClickInvalid || longClickHandler === Composer.Companion.Empty) {
        // Long click always opens the record through vm, whatever isTv is.
        val value: () -> Unit = {
          vm.openRecord(rec)
        }
        composer.updateRememberedValue(value)
        longClickHandler = value
      }
      val onLongClick = longClickHandler as () -> Unit
      composer.endReplaceGroup()
      PosterCard(
        title = rec.title,
        poster = rec.poster,
        onClick = onClick,
        onFocus = onFocus,
        onLongClick = onLongClick,
        compact = !isTv,
        focusRequester = r,
        onLeftEdge = onLeftEdge,
        showQueued = true
      )
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
