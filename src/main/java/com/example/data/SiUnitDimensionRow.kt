/*
 * Holds one table row: a quantity, its SI unit and dimension string.
 */
package com.example.data

data class SiUnitDimensionRow(
    val quantity: String,
    val siUnit: String,
    val dimension: String
)
