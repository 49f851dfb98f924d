/*
 * Pairs a study phase label with its focus text, both plain strings.
 */
package com.example.data

data class StudyPhaseItem(
    val phase: String,
    val focus: String
)
