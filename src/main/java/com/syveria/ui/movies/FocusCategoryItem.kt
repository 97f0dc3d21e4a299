/*
 * Requests focus for the element behind categoryFocus when invoked.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester

internal class FocusCategoryItem(
    private val scope: LazyGridItemScope,

    private val categoryFocus: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // runCatching swallows any exception from requestFocus, so invoking never throws.
        runCatching { categoryFocus.requestFocus() }
    }

}
