/*
 * Sets the shared focus-in-grid flag to true, with nothing else.
 */
package com.syveria.ui.movies

import androidx.compose.runtime.MutableState

internal class EnterMovieGridAction(

    private val focusInGrid: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { focusInGrid.value = true }

}
