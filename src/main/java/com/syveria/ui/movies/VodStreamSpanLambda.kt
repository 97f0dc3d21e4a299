/*
 * Adapts a span function that takes a scope, an index and a stream into the two-argument span
 * callback a lazy grid calls for each item.
 */
package com.syveria.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.syveria.data.model.VodStream

import kotlin.jvm.internal.Lambda

/** Item span provider for the movie grid. */
internal class VodStreamSpanLambda(
    private val span: Function3<LazyGridItemSpanScope, Int, VodStream, GridItemSpan>,
    private val items: List<VodStream>
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Passes the scope through unchanged and adds the stream at index; the returned span sets how
     * many columns the item fills.
     */
    override fun invoke(option: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(option, index, items.get(index))
}
