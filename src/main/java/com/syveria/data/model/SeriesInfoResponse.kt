package com.syveria.data.model

import kotlinx.serialization.Serializable

/** get_series_info: the show's info and its episodes keyed by season number. */
@Serializable
data class SeriesInfoResponse(
    val info: SeriesInfo? = null,
    val episodes: Map<String, List<Episode>> = emptyMap(),
)

@Serializable
data class SeriesInfo(
    val cover: String? = null,
    val plot: String? = null,
    val genre: String? = null,
)
