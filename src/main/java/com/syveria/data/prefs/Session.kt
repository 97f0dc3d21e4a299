/*
 * An immutable value holding a session's code, username, password, dns and fallbacks.
 */
package com.syveria.data.prefs

data class Session(
    val code: String,
    val username: String,
    val password: String,
    val dns: String,
    val fallbacks: List<String>,
)
