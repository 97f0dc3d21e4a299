package com.syveria.update

import kotlinx.serialization.Serializable

/** version.json on the update server. */
@Serializable
data class VersionInfo(
    val versionCode: Int,
    val versionName: String = "",
    val apkUrl: String = "",
    val notes: String = "",
)
