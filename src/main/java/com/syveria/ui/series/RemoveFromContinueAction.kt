/*
 * Callback that passes the watch record's key to vm.removeFromContinue.
 */
package com.syveria.ui.series

import com.syveria.data.prefs.WatchRecord

internal class RemoveFromContinueAction(private val vm: SeriesViewModel, private val rec: WatchRecord) : Function0<Unit> {
    override fun invoke() = vm.removeFromContinue(rec.key)
}
