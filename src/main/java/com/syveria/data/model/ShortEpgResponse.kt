package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** get_short_epg: titles and descriptions come base64 encoded, times as Unix seconds in text. */
@Serializable
data class ShortEpgResponse(
    @SerialName("epg_listings") val listings: List<EpgListing> = emptyList(),
)

@Serializable
data class EpgListing(
    val title: String = "",
    val description: String = "",
    @SerialName("start_timestamp") val startTimestamp: String? = null,
    @SerialName("stop_timestamp") val stopTimestamp: String? = null,
)
