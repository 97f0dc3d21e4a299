/*
 * Sets the shared focus-in-grid flag to true when invoked.
 */
package com.syveria.ui.movies

import androidx.compose.runtime.MutableState

internal class EnterCategoryGridAction(

    private val focusInGrid: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { focusInGrid.value = true }

}
