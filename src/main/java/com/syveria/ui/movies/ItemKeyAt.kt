/*
 * Turns an index into the key of the item there.
 */
package com.syveria.ui.movies

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,

    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])

}
