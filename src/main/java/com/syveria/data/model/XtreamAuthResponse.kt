package com.syveria.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** player_api.php without an action: the account check. */
@Serializable
data class XtreamAuthResponse(
    @SerialName("user_info") val userInfo: UserInfo? = null,
)

@Serializable
data class UserInfo(
    val auth: Int = 0,
    /** Unix seconds as text; null or "0" for no expiry. */
    @SerialName("exp_date") val expDate: String? = null,
)
