/*
 * Lists the possible outcomes of an unlock attempt as a sealed set, so exhaustive when expressions
 * must handle each one.
 */
package com.example.viewmodel

sealed interface UnlockAttemptResult {
    data object Success : UnlockAttemptResult
    data object IncompleteKey : UnlockAttemptResult
    data object Busy : UnlockAttemptResult
    data object Tampered : UnlockAttemptResult
    data class WrongKey(val failedAttempts: Int, val lockoutSeconds: Long) : UnlockAttemptResult
    data class LockedOut(val remainingSeconds: Long) : UnlockAttemptResult
}
