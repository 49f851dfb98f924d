package com.example.viewmodel

import com.example.data.QuestionBankRepository
import com.example.data.SubjectId
import org.junit.Assert.assertEquals
import org.junit.Test

/** Mastery as PracticeDirectoryScreen and Home read it from ShikharUiState (plain JVM: no bank is loaded). */
class MasteryTest {
    private fun ids(subject: SubjectId, n: Int) = (1..n).map { "${subject.name}_$it" }.toSet()

    @Test
    fun masteryCountsOwnSubjectClampsAndAverages() {
        // Unloaded banks use the estimate totalObjective * 10 + 80 (PHYSICS: 780) and count no revisions.
        assertEquals(780 to 0, QuestionBankRepository.getMasteryDenominatorAndRevisedCount(SubjectId.PHYSICS, setOf("PHYSICS_S1")))
        val half = ShikharUiState(correctMcqIds = ids(SubjectId.PHYSICS, 390) + ids(SubjectId.CHEMISTRY, 10) + "PHYSICSX_1")
        assertEquals(50, half.masteryPercentForSubject(SubjectId.PHYSICS))
        assertEquals(1, half.masteryPercentForSubject(SubjectId.CHEMISTRY)) // 10 / 780 truncates to 1
        assertEquals(0, half.masteryPercentForSubject(SubjectId.BIOLOGY))
        assertEquals(100, ShikharUiState(correctMcqIds = ids(SubjectId.PHYSICS, 2000)).masteryPercentForSubject(SubjectId.PHYSICS))

        // Overall: integer mean over the selected subjects (default PCM + Hindi + English): (50 + 1) / 5.
        assertEquals(10, half.getOverallMasteryPercent())
        assertEquals(0, half.copy(selectedSubjects = emptyList()).getOverallMasteryPercent())
    }
}
