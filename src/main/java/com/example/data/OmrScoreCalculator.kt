/*
 * Scores one answer sheet in a single pass over the questions, in list order, giving both a capped
 * board score and an uncapped practice score. Each question is looked up in selectedAnswers by its
 * id. A missing entry counts as skipped, and entries whose keys match no question are never read.
 */
package com.example.data

object OmrScoreCalculator {
    fun evaluate(
        subjectId: SubjectId,
        questions: List<McqQuestion>,
        selectedAnswers: Map<String, Int>,
    ): OmrDualScoreSummary {
        // The cap comes from the subject. Answered questions beyond it still count towards
        // practice.
        val boardAttemptCap = subjectId.attemptObjective

        var boardEvaluatedCount = 0
        var boardCorrectCount = 0
        var boardWrongCount = 0
        var practiceCorrectCount = 0
        var practiceWrongCount = 0
        var practiceSkippedCount = 0

        // List order decides which answered questions fall within the cap, because skipped
        // questions do not use up a slot.
        questions.forEach { question ->
            val selectedIndex = selectedAnswers[question.id]
            if (selectedIndex == null) {
                practiceSkippedCount++
                return@forEach
            }

            val isCorrect = selectedIndex == question.correctIndex
            if (isCorrect) {
                practiceCorrectCount++
            } else {
                practiceWrongCount++
            }

            // Only the first boardAttemptCap answered questions count towards the board score.
            if (boardEvaluatedCount < boardAttemptCap) {
                boardEvaluatedCount++
                if (isCorrect) {
                    boardCorrectCount++
                } else {
                    boardWrongCount++
                }
            }
        }

        val practiceAttemptedCount = practiceCorrectCount + practiceWrongCount
        // Example: with a cap of 30, 35 answered gives 5 ignored, and 20 answered gives 0.
        val boardIgnoredAttempts = (practiceAttemptedCount - boardAttemptCap).coerceAtLeast(0)
        val boardAccuracyPercent = if (boardEvaluatedCount == 0) {
            0
        } else {
            ((boardCorrectCount * 100f) / boardEvaluatedCount).toInt().coerceIn(0, 100)
        }

        return OmrDualScoreSummary(
            boardAttemptCap = boardAttemptCap,
            boardEvaluatedCount = boardEvaluatedCount,
            boardCorrectCount = boardCorrectCount,
            boardWrongCount = boardWrongCount,
            boardIgnoredAttempts = boardIgnoredAttempts,
            boardAccuracyPercent = boardAccuracyPercent,
            totalQuestions = questions.size,
            practiceCorrectCount = practiceCorrectCount,
            practiceWrongCount = practiceWrongCount,
            practiceSkippedCount = practiceSkippedCount,
            practiceAttemptedCount = practiceAttemptedCount,
        )
    }
}
