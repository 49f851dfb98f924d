/*
 * Holds two scorings of one answer sheet: board counts limited by an attempt cap, and practice
 * counts that cover every question.
 */
package com.example.data

data class OmrDualScoreSummary(
    val boardAttemptCap: Int,
    val boardEvaluatedCount: Int,
    val boardCorrectCount: Int,
    val boardWrongCount: Int,
    val boardIgnoredAttempts: Int,
    val boardAccuracyPercent: Int,
    val totalQuestions: Int,
    val practiceCorrectCount: Int,
    val practiceWrongCount: Int,
    val practiceSkippedCount: Int,
    val practiceAttemptedCount: Int,
)
