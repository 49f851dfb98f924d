/*
 * Holds one roadmap unit for a subject: marks weightage, trend text, topics and tag.
 */
package com.example.data

data class RoadmapUnit(
    val id: String,
    val subjectId: SubjectId,
    val unitTitle: String,
    val weightageMarks: Int,
    val pyqTrend: String,
    val highYieldTopics: List<String>,
    val priorityTag: String
)
