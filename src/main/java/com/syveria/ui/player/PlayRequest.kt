package com.syveria.ui.player

/**
 * Everything needed to start one stream; the playlist and resume parts are optional.
 */
data class PlayRequest(
    val title: String,
    val url: String,
    val isLive: Boolean,
    val subtitle: String = "",
    /** Live channel-zap context: the surrounding channels to flip through. */
    val playlist: List<PlayItem> = emptyList(),
    val playlistIndex: Int = 0,
    /** VOD resume-tracking context; null = don't save resume points. */
    val resume: ResumeInfo? = null,
)
