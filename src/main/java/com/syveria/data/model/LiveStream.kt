/*
 * Decodes one live channel; streamId is required, while a missing name, number, icon or category
 * takes its default.
 */
package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveStream(
    @SerialName("stream_id") val streamId: Int,
    val name: String = "",
    val num: Int = 0,
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
)
