/*
 * Builders for language MCQs, subjective questions and roadmap units; each returns an empty list,
 * so callers get no language entries.
 */
package com.example.data

object LanguageQuestionData {
    fun buildLanguageMcqs(): List<McqQuestion> {
        return emptyList()
    }

    fun buildLanguageSubjectives(): List<SubjectiveQuestion> {
        return emptyList()
    }

    fun buildLanguageRoadmaps(): List<RoadmapUnit> {
        return emptyList()
    }
}
