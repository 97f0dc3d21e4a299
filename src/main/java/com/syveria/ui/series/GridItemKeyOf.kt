/*
 * Turns an index-and-item key function into one taking only the index.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

class GridItemKeyOf<T>(val key: (index: Int, item: T) -> Any, val items: List<T?>) :
    Lambda<Any>(1), (Int) -> Any {
    public override fun invoke(index: Int): Any = key(index, items[index] as T)
}
