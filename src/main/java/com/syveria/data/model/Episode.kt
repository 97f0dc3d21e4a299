/*
 * Models one episode as decoded from JSON; every field but id has a default, so entries that omit
 * them still decode, and info may be null.
 */
package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Episode(
    val id: String,
    val title: String = "",
    @SerialName("episode_num") val episodeNum: Int = 0,
    @SerialName("container_extension") val containerExtension: String? = null,
    val info: EpisodeInfo? = null,
)

@Serializable
data class EpisodeInfo(
    @SerialName("movie_image") val movieImage: String? = null,
    val plot: String? = null,
    val duration: String? = null,
)
