package com.syveria.ui.movies

import com.syveria.data.model.VodStream

import kotlin.jvm.internal.Lambda

/** Content type provider for the movie grid; every item has no content type. */
internal class VodStreamContentTypeLambda(
    private val items: List<VodStream>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The lookup is kept so an index outside items throws here, as in the key and span
        // providers.
        items.get(index)
        return null
    }
}
