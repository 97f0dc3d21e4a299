/*
 * Gives each index a null content type; out-of-range indexes still throw.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

class RecordNoContentType<T>(val items: List<T?>) : Lambda<Any?>(1), (Int) -> Any? {
  public override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
