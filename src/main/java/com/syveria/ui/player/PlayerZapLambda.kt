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

/**
 * Steps [step] channels through the request's playlist, wrapping at either end, and moves the
 * player onto that channel's URL with the hint showing. A request without a playlist stays put.
 */
fun onZap(
    request: PlayRequest,
    zapIndex: MutableState<Int>,
    status: MutableState<String?>,
    currentUrl: MutableState<String?>,
    hint: MutableState<Boolean>,
    step: Int,
) {
    val list = request.playlist
    if (list.isEmpty()) return
    val next = Math.floorMod(zapIndex.value + step, list.size)
    zapIndex.value = next
    currentUrl.value = list[next].url
    status.value = "Loading\u2026"
    hint.value = true
}
