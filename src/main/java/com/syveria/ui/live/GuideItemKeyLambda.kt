/*
 * Adapts a per-stream key function into an index-based key lambda by looking up items[index].
 */
package com.syveria.ui.live

import com.syveria.data.model.LiveStream

class GuideItemKeyLambda(
    private val key: (LiveStream) -> Any,
    private val items: List<LiveStream>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
