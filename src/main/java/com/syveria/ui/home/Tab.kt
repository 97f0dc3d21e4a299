/*
 * Pairs each tab constant with the display label text it carries.
 */
package com.syveria.ui.home

enum class Tab(val label: String) {
    Live("Live TV"), Movies("Movies"), Series("Series"),
    Search("Search"), Downloads("Downloads"), Settings("Settings"),
}
