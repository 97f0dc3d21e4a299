package com.syveria.ui.live

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Long-press handler: after 500 ms marks the press as fired, shows a flash
 * message and toggles the channel's favourite state.
 */
internal class GuideRowLongPressAction(
    private val isFavourite: Boolean,
    private val onToggleFav: () -> Unit,
    private val longFiredState: MutableState<Boolean>,
    private val flashState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during this 500 ms delay, none of the steps below run.
        delay(500L)
        longFiredState.value = true
        // isFavourite was captured before the toggle below, so the message describes the change
        // about to happen.
        flashState.value =
            if (isFavourite) "✕ Removed from favourites" else "★ Added to favourites"
        onToggleFav.invoke()
    }
}
