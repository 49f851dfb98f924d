/*
 * Groups FormulaHackItem entries under one subject, title and subtitle, with a free-preview flag.
 */
package com.example.data

data class FormulaHackSheet(
    val id: String,
    val subjectId: SubjectId,
    val title: String,
    val subtitle: String,
    val isFreePreview: Boolean,
    val items: List<FormulaHackItem>
)
