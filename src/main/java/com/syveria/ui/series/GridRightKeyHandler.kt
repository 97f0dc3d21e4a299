/*
 * Acts as a (KeyEvent) -> Boolean callback whose result tells the caller whether the event was
 * consumed.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Moves focus into the grid when D-pad right is pressed.
internal class GridRightKeyHandler(
    private val scope: LazyItemScope,
    private val gridFocus: FocusRequester,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        // Only the key-down half counts, so one press acts once; the matching key-up and all other
        // keys return false and propagate.
        if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) {
            runCatching { gridFocus.requestFocus() }
            return true
        }
        return false
    }
}
