/*
 * Decodes one series entry; seriesId is required, and a missing name, cover, plot or category
 * takes its default.
 */
package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SeriesStream(
    @SerialName("series_id") val seriesId: Int,
    val name: String = "",
    val cover: String? = null,
    val plot: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
)
