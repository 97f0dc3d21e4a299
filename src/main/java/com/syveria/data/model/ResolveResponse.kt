/*
 * Resolver reply; only status must be present, others default when missing.
 */
package com.syveria.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResolveResponse(
    val status: String,
    val dns: String? = null,
    val fallback: List<String> = emptyList(),
    val message: String? = null
)
