package com.syveria.ui.movies

import com.syveria.data.prefs.WatchRecord

import kotlin.jvm.internal.Lambda

/** Content type provider for the continue-watching grid; every item has no content type. */
internal class WatchRecordContentTypeLambda(
    private val items: List<WatchRecord>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup is kept so an index outside items throws here, as it does in the key and span
        // providers.
        items.get(index)
        return null
    }
}
