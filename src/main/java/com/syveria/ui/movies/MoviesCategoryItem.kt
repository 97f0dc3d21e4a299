package com.syveria.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp

import com.syveria.data.model.Category
import com.syveria.ui.components.FocusCard

import kotlin.jvm.internal.Lambda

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
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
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
        // Recomposes unless both arguments are reported unchanged and the composer allows
        // skipping; otherwise the earlier output is kept as is.
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val category = items.get(index2)
            composer.startReplaceGroup(-1332986749)
            // If no category matches vm.selectedCategoryId, categoryFocus is attached to no item
            // in this list, and requesting it finds nothing here.
            val selected = category.categoryId == vm.selectedCategoryId
            val m: Modifier = Modifier
            var modifier = m
            if (selected) {
                modifier = m.focusRequester(categoryFocus)
            }
            composer.startReplaceGroup(649743239)
            // The key handler is re-created when the item scope changed
            val scopeChanged = (((dirty and 14) xor 6) > 4 && composer.changed(item)) || (dirty and 6) == 4
            var obj = composer.rememberedValue()
            if (scopeChanged || obj === Composer.Empty) {
                obj = CategoryPreviewKeyHandler(item, gridFocus)
                composer.updateRememberedValue(obj)
            }
            composer.endReplaceGroup()
            val modifier2 = modifier.onPreviewKeyEvent(obj as (KeyEvent) -> Boolean)
            composer.startReplaceGroup(649750199)
            // The click action is rebuilt when vm or the category changes, so a click never
            // selects a category this slot showed earlier.
            val categoryChanged = composer.changedInstance(vm) or composer.changed(category)
            var action = composer.rememberedValue()
            if (categoryChanged || action === Composer.Empty) {
                action = SelectCategoryAction(vm, category)
                composer.updateRememberedValue(action)
            }
            composer.endReplaceGroup()
            // A zero corner radius gives the card square edges.
            FocusCard(action as () -> Unit, modifier2, RoundedCornerShape(0.dp), 1.0f, null, false, rememberComposableLambda(-1176634122, true, CategoryFocusCardContent(selected, focusInGridState, category), composer, 54), composer, 1575936, 48)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
