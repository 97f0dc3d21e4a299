/*
 * Removes this record from continue-watching through the view model, using only the record's key.
 */
package com.syveria.ui.movies

import com.syveria.data.prefs.WatchRecord

internal class RemoveContinueAction(

    private val vm: MoviesViewModel,
    private val rec: WatchRecord,
) : () -> Unit {
    override fun invoke() = vm.removeFromContinue(rec.key)

}
