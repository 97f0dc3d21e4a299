package com.syveria.data.prefs

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding stored records.
 */
@Serializable
data class WatchRecord(
    val key: String,
    val kind: String,
    val refId: String,
    val ext: String? = null,
    val title: String = "",
    val poster: String? = null,
    val position: Long = 0L,
    val duration: Long = 0L,
    val updated: Long = 0L,
) {
    /** How far it was watched, 0 to 1; 0 while the duration is unknown. */
    val progress: Float get() = if (duration > 0) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
}
