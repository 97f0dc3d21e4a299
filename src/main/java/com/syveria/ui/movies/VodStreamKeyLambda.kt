/*
 * Adapts a key function that takes an index and a stream into the index-only form a lazy grid
 * expects.
 */
package com.syveria.ui.movies

import com.syveria.data.model.VodStream

import kotlin.jvm.internal.Lambda

/** Item key provider for the movie grid. */
internal class VodStreamKeyLambda(
    private val key: Function2<Int, VodStream, Any>,
    private val items: List<VodStream>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * The stream is looked up first, so an out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
