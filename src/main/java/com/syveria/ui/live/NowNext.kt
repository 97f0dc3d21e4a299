package com.syveria.ui.live

/** Now / next text pair. */
data class NowNext(val now: String, val next: String)
