/*
 * Returns null for any item, giving every row the same null content type.
 */
package com.syveria.ui.live

object GuideNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
