/*
 * Groups builders for science MCQ, subjective and roadmap lists, each returning an empty list.
 */
package com.example.data

object ScienceQuestionData {

    fun buildScienceMcqs(): List<McqQuestion> = emptyList()

    fun buildScienceSubjectives(): List<SubjectiveQuestion> = emptyList()

    fun buildScienceRoadmaps(): List<RoadmapUnit> = emptyList()
}
