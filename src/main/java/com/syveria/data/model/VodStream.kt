/*
 * Decodes one movie entry; streamId is required, and a missing name, icon, container extension or
 * category takes its default.
 */
package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VodStream(
    @SerialName("stream_id") val streamId: Int,
    val name: String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
)
