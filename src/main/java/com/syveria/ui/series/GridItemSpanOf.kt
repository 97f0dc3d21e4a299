/*
 * Turns a span function of index and item into one taking the span scope and index, looking the
 * item up in items.
 */
package com.syveria.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import kotlin.jvm.internal.Lambda

class GridItemSpanOf<T>(
  val span: (LazyGridItemSpanScope.(index: Int, item: T) -> GridItemSpan),
  val items: List<T?>
) : Lambda<GridItemSpan>(2), (LazyGridItemSpanScope, Int) -> GridItemSpan {
  public override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
    span(scope, index, items[index] as T)
}
