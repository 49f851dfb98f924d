/*
 * Click handler for a subjective question. It sends the user to the unlock flow when the question
 * is inaccessible, and otherwise opens the reader with the subject id and question id.
 */
package com.example.ui.screens

import com.example.data.SubjectId
import com.example.data.SubjectiveQuestion

internal class SubjectHubReaderAction(
    private val isAccessible: Boolean,
    private val onOpenSubjectiveReader: (SubjectId, String) -> Unit,
    private val subjectId: SubjectId,
    private val q: SubjectiveQuestion,
    private val onOpenUnlock: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!isAccessible) {
            onOpenUnlock()
        } else {
            onOpenSubjectiveReader(subjectId, q.id)
        }
    }
}
