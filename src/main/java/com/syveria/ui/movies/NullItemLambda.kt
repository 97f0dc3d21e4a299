/*
 * Item function that gives null for every item, null included.
 */
package com.syveria.ui.movies

internal object NullItemLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

}
