/*
 * A fixed set of filter options, each paired with a text label.
 */
package com.example.data

enum class PyqFilter(val label: String) {
    ALL("All"),
    THREE_PLUS("3+ Times PYQ"),
    RECENT_2021_2026("2021-2026"),
    HIGH_CHANCE("High Chance (70%-90%)")
}
