/*
 * Turns a per-item key function into one taking an index into items.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

class CategoryKeyOf<T>(val key: (item: T) -> Any?, val items: List<T?>) :
    Lambda<Any?>(1), (Int) -> Any? {
    public override fun invoke(index: Int): Any? = key(items[index] as T)
}
