package com.syveria.ui.player

import androidx.media3.common.TrackGroup

/**
 * File-private, so only code in this file creates or reads these.
 */
private data class TrackInfo(val label: String, val group: TrackGroup, val index: Int, val selected: Boolean)
