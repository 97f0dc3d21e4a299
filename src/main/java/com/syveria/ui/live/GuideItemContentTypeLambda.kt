/*
 * Adapts a per-stream content-type function into the index-based lambda a lazy list takes, by
 * looking up items[index].
 */
package com.syveria.ui.live

import com.syveria.data.model.LiveStream

class GuideItemContentTypeLambda(
    private val contentType: (LiveStream) -> Any?,
    private val items: List<LiveStream>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
