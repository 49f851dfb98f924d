/*
 * Holds the app's UI state as one immutable data class, covering profile, subject choices, unlock
 * and lockout status, practice progress kept as sets of question ids, and the countdown. Mastery
 * is derived from that progress. The per-subject figure combines a repository denominator and
 * revised count with correct MCQ ids, and the overall figure averages it across the selected
 * subjects.
 */
package com.example.viewmodel

import com.example.data.CountdownState
import com.example.data.QuestionBankRepository
import com.example.data.ScienceStream
import com.example.data.SubjectId

data class ShikharUiState(
    val onboardingCompleted: Boolean = false,
    val studentName: String = "Student",
    val studentGender: String = "BOY",
    val remindersEnabled: Boolean = true,
    val hasRequestedNotifPermission: Boolean = false,

    // Academic selections
    val stream: ScienceStream = ScienceStream.PCM,
    val selectedLanguages: List<SubjectId> = listOf(SubjectId.HINDI, SubjectId.ENGLISH),
    val selectedSubjects: List<SubjectId> = SubjectId.forSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH)),

    // Security
    val deviceCode: String = "",
    val isUnlocked: Boolean = false,
    val isVerifyingUnlock: Boolean = false,
    val failedAttempts: Int = 0,
    val lockoutRemainingSeconds: Long = 0,
    val unlockErrorMessage: String? = null,
    val justUnlockedCelebration: Boolean = false,

    // Practice app states
    val galtiQuestionIds: Set<String> = emptySet(),
    val galtiAutoSaveEnabled: Boolean = true,
    val galtiModeChosen: Boolean = false,
    val revisedSubjectiveIds: Set<String> = emptySet(),
    val correctMcqIds: Set<String> = emptySet(),
    val completedSets: Set<String> = emptySet(),
    val checkedDerivationIds: Set<String> = emptySet(),

    // Number of question banks loaded
    val banksLoadedCount: Int = 0,

    // Countdown details
    val countdown: CountdownState = CountdownState(0L, 0L, 0L, 0L, false)
) {
    /**
     * Calculates the mastery percentage of a single subject:
     * Mastery = ((Correct MCQs of the subject + Revised subjectives) / Mastery denominator) * 100,
     * clamped to 0..100.
     */
    fun masteryPercentForSubject(subjectId: SubjectId): Int {
        // The pair is destructured in order: the first value is the denominator, and the second is
        // how many of the revised ids count toward this subject.
        val (totalQuestionsForStream, totalRevisedForStream) = QuestionBankRepository.getMasteryDenominatorAndRevisedCount(subjectId, revisedSubjectiveIds)
        // MCQ ids are tied to a subject only by the "NAME_" prefix, so "PHYSICS_12" counts for
        // PHYSICS.
        val totalCorrectMcqsForSubject = correctMcqIds.count { it.startsWith("${subjectId.name}_") }
        
        val numerator = (totalCorrectMcqsForSubject + totalRevisedForStream).toFloat()
        val denominator = totalQuestionsForStream.toFloat()
        // For example, 7 correct plus 3 revised over 40 gives 25. A zero denominator yields 0 when
        // nothing is counted (NaN converts to 0) and 100 otherwise.
        return ((numerator * 100f) / denominator).toInt().coerceIn(0, 100)
    }

    /**
     * Calculates the average mastery percentage across the selected subjects.
     */
    fun getOverallMasteryPercent(): Int {
        // Returning early avoids an integer division by zero below.
        if (selectedSubjects.isEmpty()) return 0
        val total = selectedSubjects.sumOf { masteryPercentForSubject(it) }
        // Integer division truncates, so subjects at 50, 75 and 80 average to 68.
        return (total / selectedSubjects.size).coerceIn(0, 100)
    }
}
