/*
 * Requests focus for categoryFocus when invoked.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.focus.FocusRequester

internal class FocusMovieItem(
    private val scope: LazyGridItemScope,

    private val categoryFocus: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Any exception from requestFocus is caught and dropped, so this never throws.
        runCatching { categoryFocus.requestFocus() }
    }

}
