package com.syveria.data.prefs

import kotlinx.serialization.Serializable

/**
 * A downloaded offline title.
 */
@Serializable
data class DownloadRecord(
    val key: String,
    val kind: String,
    val refId: String,
    val title: String,
    val subtitle: String = "",
    val poster: String = "",
    val ext: String = "mp4",
    val localPath: String = "",
    val downloadId: Long = -1L,
    val status: String = "downloading",
    val totalBytes: Long = 0L,
    val createdAt: Long = 0L,
)
