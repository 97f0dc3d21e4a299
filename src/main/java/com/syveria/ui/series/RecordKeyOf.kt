/*
 * Wraps an index-and-item key function so callers pass only the index.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

class RecordKeyOf<T>(val key: (index: Int, item: T) -> Any, val items: List<T?>) :
    Lambda<Any>(1), (Int) -> Any {
    public override fun invoke(index: Int): Any = key(index, items[index] as T)
}
