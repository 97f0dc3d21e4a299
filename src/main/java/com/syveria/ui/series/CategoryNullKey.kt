/*
 * A one-argument function that ignores its item and always returns null.
 */
package com.syveria.ui.series

import kotlin.jvm.internal.Lambda

object CategoryNullKey : Lambda<Void?>(1), (Any?) -> Void? {
    public override fun invoke(item: Any?): Void? = null
}
