package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** get_vod_info: only the movie data's container extension is read. */
@Serializable
data class VodInfoResponse(
    @SerialName("movie_data") val movieData: MovieData? = null,
)

@Serializable
data class MovieData(
    @SerialName("container_extension") val containerExtension: String? = null,
)
