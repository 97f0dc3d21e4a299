/*
 * One playlist channel: a display title plus the stream URL that zapping loads.
 */
package com.syveria.ui.player

data class PlayItem(val title: String, val url: String)
