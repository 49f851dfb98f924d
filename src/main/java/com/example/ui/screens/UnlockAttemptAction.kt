/*
 * Runs one unlock attempt with the typed key and updates shared UI state from the result. On
 * success it clears the key field, hides the retry tip, resets the popup stage and then shows a
 * confirmation. A wrong key may open the ownership question, and any other result changes nothing.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.viewmodel.UnlockAttemptResult

internal class UnlockAttemptAction(
    private val onAttemptUnlock: suspend (String) -> UnlockAttemptResult,
    private val snackbarHostState: SnackbarHostState,
    private val unlockKeyValue: MutableState<String>,
    private val retryCopyPasteTipVisible: MutableState<Boolean>,
    private val wrongKeyPopupStage: MutableState<WrongKeyPopupStage>
) {
    suspend fun perform() {
        val result = onAttemptUnlock(unlockKeyValue.value)
        when (result) {
            is UnlockAttemptResult.Success -> {
                unlockKeyValue.value = ""
                retryCopyPasteTipVisible.value = false
                wrongKeyPopupStage.value = WrongKeyPopupStage.NONE
                // showSnackbar suspends, so perform does not return until this message is
                // dismissed or times out.
                snackbarHostState.showSnackbar(
                    "Unlocked! All 8 Subjects & Sets 1-10 are now active offline."
                )
            }
            is UnlockAttemptResult.WrongKey -> {
                // The popup is considered only when no lockout is in force.
                if (result.lockoutSeconds == 0L) {
                    // With failedAttempts 1, 2, 4 or 5, the index is 1 or 2 and the popup opens.
                    // With 3 or 6 it is 0, and the stage is left as it was.
                    val cycleIdx = result.failedAttempts % 3
                    if (cycleIdx in 1..2) {
                        wrongKeyPopupStage.value = WrongKeyPopupStage.ASK_OWNERSHIP
                    }
                }
            }
            else -> {}
        }
    }
}
