/*
 * Immutable pair of strings, item and value, compared by data-class equality.
 */
package com.example.data

data class QuickCheatRow(
    val item: String,
    val value: String,
)
