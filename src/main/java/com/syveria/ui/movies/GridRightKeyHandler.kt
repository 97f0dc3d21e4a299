package com.syveria.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * A focus requester that is not yet attached throws on requestFocus; runCatching drops that, and
 * the key press is still consumed.
 */
internal class GridRightKeyHandler(
    private val scope: LazyItemScope,

    private val gridFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    // D-pad right on a category moves focus into the movie grid and consumes the event.
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
            runCatching { gridFocus.requestFocus() }
            true
        } else false

}
