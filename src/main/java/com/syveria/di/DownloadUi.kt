package com.syveria.di

import com.syveria.data.prefs.DownloadRecord

/** A download record together with its current progress. */
data class DownloadUi(
    val record: DownloadRecord,
    val progress: Float,
    val downloadedBytes: Long
)
