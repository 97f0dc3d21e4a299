/*
 * Turns a per-item content-type function into one taking an index into items.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

class CategoryContentTypeOf<T>(val contentType: (item: T) -> Any?, val items: List<T?>) :
    Lambda<Any?>(1), (Int) -> Any? {
    public override fun invoke(index: Int): Any? = contentType(items[index] as T)
}
