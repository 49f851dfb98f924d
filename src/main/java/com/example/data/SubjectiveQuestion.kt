/*
 * Holds one subjective question's content, with optional extras defaulting to null or empty and
 * isFreeDemo defaulting to true.
 */
package com.example.data

data class SubjectiveQuestion(
    val id: String,
    val subjectId: SubjectId,
    val setNumber: Int,
    val marks: Int,
    val title: String,
    val pyqBadge: String,
    val chancePercent: Int,
    val easyBullets: List<String>,
    val formula: String? = null,
    val unit: String = "",
    val chapter: String = "",
    val easyAnswerFull: String? = null,
    val diagramAscii: String? = null,
    val diagramSteps: String? = null,
    val boardTip: String? = null,
    val isFreeDemo: Boolean = true
) {
    /**
     * Read through subjectId on each access with no backing field, so equals, hashCode and copy
     * ignore it.
     */
    val script get() = subjectId.script
}
