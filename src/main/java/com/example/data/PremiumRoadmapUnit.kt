/*
 * Holds one unit's chapters, marks, priority, must-do topics and free-preview flag.
 */
package com.example.data

data class PremiumRoadmapUnit(
    val unit: String,
    val chapters: String,
    val marks: Int,
    val priority: String,
    val isFreePreview: Boolean,
    val mustDo: List<String>
)
