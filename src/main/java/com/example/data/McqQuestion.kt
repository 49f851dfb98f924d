package com.example.data

/**
 * One MCQ placed in an objective set. The PYQ flags are read through [isThreePlusPyq] and
 * [isRecent2021To2026], which the repository's PyqFilter uses.
 */
data class McqQuestion(
    val id: String,
    val subjectId: SubjectId,
    val setNumber: Int,
    val questionText: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanation: String,
    val pyqBadge: String,
    private val threePlusPyq: Boolean,
    private val recent2021To2026: Boolean,
    val chancePercent: Int
) {
    /** Asked in three or more board papers. */
    fun isThreePlusPyq(): Boolean = threePlusPyq

    /** Asked in a board paper from 2021 to 2026. */
    fun isRecent2021To2026(): Boolean = recent2021To2026

    /** Derived from subjectId, as in SubjectiveQuestion. */
    val script get() = subjectId.script
}
