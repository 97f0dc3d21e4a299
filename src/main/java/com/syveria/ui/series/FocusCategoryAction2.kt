/*
 * Callback with the same behaviour as FocusCategoryAction: requests focus on categoryFocus and
 * discards any failure through runCatching.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester

internal class FocusCategoryAction2(
    private val gridItemsIndexed: LazyGridItemScope,
    private val categoryFocus: FocusRequester,
) : Function0<Unit> {
    override fun invoke() { runCatching { categoryFocus.requestFocus() } }
}
