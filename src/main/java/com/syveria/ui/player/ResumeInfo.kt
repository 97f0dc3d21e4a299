package com.syveria.ui.player

/**
 * Identifies a resumable item.
 */
data class ResumeInfo(
    val key: String,
    val kind: String,
    val refId: String,
    val ext: String?,
    val poster: String?
)
