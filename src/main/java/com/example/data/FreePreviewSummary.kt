/*
 * Holds a titled summary with pattern-breakdown text, a golden rule and a shown-units count.
 */
package com.example.data

data class FreePreviewSummary(
    val title: String,
    val patternBreakdown: String,
    val goldenRule: String,
    val freeUnitsShown: Int
)
