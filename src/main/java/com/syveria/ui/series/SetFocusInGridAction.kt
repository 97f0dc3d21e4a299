/*
 * Callback that sets the shared focusInGrid flag to true; CategoryChip clears it.
 */
package com.syveria.ui.series

import androidx.compose.runtime.MutableState

internal class SetFocusInGridAction(private val focusInGrid: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() { focusInGrid.value = true }
}
