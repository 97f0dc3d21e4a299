/*
 * Adapts a key function that takes an index and a watch record into the index-only form a lazy
 * grid expects.
 */
package com.syveria.ui.movies

import com.syveria.data.prefs.WatchRecord

import kotlin.jvm.internal.Lambda

/** Item key provider for the continue-watching grid. */
internal class WatchRecordKeyLambda(
    private val key: Function2<Int, WatchRecord, Any>,
    private val items: List<WatchRecord>
) : Lambda<Any>(1), Function1<Int, Any> {
    /**
     * The record is looked up first, so an out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items.get(index))
}
