/*
 * Adapts a span function that takes a scope, an index and a watch record into the two-argument
 * span callback a lazy grid calls for each item.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.syveria.data.prefs.WatchRecord

import kotlin.jvm.internal.Lambda

/** Item span provider for the continue-watching grid. */
internal class WatchRecordSpanLambda(
    private val span: Function3<LazyGridItemSpanScope, Int, WatchRecord, GridItemSpan>,
    private val items: List<WatchRecord>
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Passes the scope through unchanged and adds the record at index; the returned span sets how
     * many columns the item fills.
     */
    override fun invoke(option: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(option, index, items.get(index))
}
