package com.syveria.ui.player

import androidx.compose.runtime.MutableState

/**
 * Channel-zap callback; the Int is the step, 1 for the down key and -1 for up.
 */
class PlayerZapLambda(private val request: PlayRequest, private val zapIndex: MutableState<Int>, private val status: MutableState<String?>, private val currentUrl: MutableState<String?>, private val hint: MutableState<Boolean>): Function1<Int, Unit> {

    override fun invoke(it: Int): Unit {
        onZap(request, zapIndex, status, currentUrl, hint, it)
    }
}
