package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Xtream Codes player API models ───────────────────────────────────────────

/** A live, movie or series category. */
@Serializable
data class Category(
    @SerialName("category_id") val categoryId: String,
    @SerialName("category_name") val categoryName: String = "",
)
