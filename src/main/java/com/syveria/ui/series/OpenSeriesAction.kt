/*
 * Click callback that passes its series stream to vm.open.
 */
package com.syveria.ui.series

import com.syveria.data.model.SeriesStream

internal class OpenSeriesAction(private val vm: SeriesViewModel, private val s: SeriesStream) : Function0<Unit> {
    override fun invoke() = vm.open(s)
}
