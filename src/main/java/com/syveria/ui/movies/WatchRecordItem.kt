package com.syveria.ui.movies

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
 * Grid item that renders one continue-watching record; items in the first
 * column can move focus back to the category list.
 */
internal class WatchRecordItem(
    private val items: List<WatchRecord>,
    private val isTv: Boolean,
    private val gridFocus: FocusRequester,
    private val cols: Int,
    private val vm: MoviesViewModel,
    private val onPlay: (WatchRecord) -> Unit,
    private val categoryFocus: FocusRequester,
    private val continueChoiceState: MutableState<Boolean>,
    private val focusInGridState: MutableState<Boolean>
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")
        val item = itemScope
        val index2 = index
        var dirty = changed
        // Bits 6 of dirty track the item scope and bits 48 the index; they are worked out here
        // only when the caller left them unset.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(item)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index2)) 32 else 16)
        }
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1229287273, dirty, -1, "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)")
            }
            val record = items.get(index2)
            composer.startReplaceGroup(-1330749324)
            val title = record.title
            val poster = record.poster
            val selected2 = !isTv
            // Only the first record takes gridFocus, so requesting grid focus always lands on
            // index 0.
            val req = if (index2 == 0) gridFocus else null
            composer.startReplaceGroup(649829317)
            val left: (() -> Unit)?
            if (index2 % cols == 0) {
                composer.startReplaceGroup(649830050)
                // The focus action is re-created when the item scope changed
                val scopeChanged = (((dirty and 14) xor 6) > 4 && composer.changed(item)) || (dirty and 6) == 4
                var obj = composer.rememberedValue()
                if (scopeChanged || obj === Composer.Empty) {
                    obj = RequestCategoryFocus(item, categoryFocus)
                    composer.updateRememberedValue(obj)
                }
                composer.endReplaceGroup()
                left = obj as () -> Unit
            } else {
                left = null
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(649814064)
            // Rebuilt when isTv, record, vm or onPlay changes, so a click always acts on the
            // current record and callback.
            val recordChanged = composer.changed(isTv) or composer.changed(record) or
                composer.changedInstance(vm) or composer.changed(onPlay)
            var action = composer.rememberedValue()
            if (recordChanged || action === Composer.Empty) {
                action = ContinueWatchingAction(isTv, record, vm, onPlay, continueChoiceState)
                composer.updateRememberedValue(action)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(649822312)
            var focusAction = composer.rememberedValue()
            // Created on first composition only and reused by every later composition of this
            // slot.
            if (focusAction === Composer.Empty) {
                focusAction = MarkWatchFocusInGrid(focusInGridState)
                composer.updateRememberedValue(focusAction)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(649817684)
            // Rebuilt when vm or the record changes, so removal always targets the record now
            // shown.
            val removeChanged = composer.changedInstance(vm) or composer.changed(record)
            var removeAction = composer.rememberedValue()
            if (removeChanged || removeAction === Composer.Empty) {
                removeAction = RemoveWatchRecordAction(vm, record)
                composer.updateRememberedValue(removeAction)
            }
            composer.endReplaceGroup()
            // The flag after removeAction is true exactly when isTv is false.
            PosterCard(title, poster, action as () -> Unit, focusAction as () -> Unit, removeAction as () -> Unit, selected2, req, left, true, 0, composer, 100666368, 512)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
