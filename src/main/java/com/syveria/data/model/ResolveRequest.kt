package com.syveria.data.model

import kotlinx.serialization.Serializable

// ── Resolver models ───────────────────────────────────────────────────────────

@Serializable
data class ResolveRequest(
    val code: String,
    val username: String? = null,
    val password: String? = null
)
