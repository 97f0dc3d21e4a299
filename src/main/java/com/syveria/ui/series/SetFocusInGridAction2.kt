/*
 * Same as SetFocusInGridAction: sets focusInGrid to true when invoked.
 */
package com.syveria.ui.series

import androidx.compose.runtime.MutableState

internal class SetFocusInGridAction2(private val focusInGrid: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() { focusInGrid.value = true }
}
