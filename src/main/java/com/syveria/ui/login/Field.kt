/*
 * Lists the three login inputs, each carrying its on-screen label text.
 */
package com.syveria.ui.login

enum class Field(val label: String) { Code("Access code"), Username("Username"), Password("Password") }
