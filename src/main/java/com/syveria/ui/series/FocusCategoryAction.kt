/*
 * No-argument callback that requests focus on categoryFocus; runCatching drops any exception the
 * focus request throws.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester

internal class FocusCategoryAction(
    private val gridItemsIndexed: LazyGridItemScope,
    private val categoryFocus: FocusRequester,
) : Function0<Unit> {
    override fun invoke() { runCatching { categoryFocus.requestFocus() } }
}
