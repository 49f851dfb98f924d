/*
 * Click handler that starts an objective set for a subject, or opens the unlock flow when the set
 * is inaccessible.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.PyqFilter
import com.example.data.SubjectId

internal class SubjectHubStartObjectiveAction(
    private val isAccessible: Boolean,
    private val onStartObjectiveSet: (SubjectId, Int, PyqFilter) -> Unit,
    private val subjectId: SubjectId,
    private val setNumber: Int,
    private val onOpenUnlock: () -> Unit,
    private val selectedFilter: MutableState<PyqFilter>
) : () -> Unit {
    override fun invoke() {
        if (!isAccessible) {
            onOpenUnlock()
        } else {
            // The filter is read from the MutableState on each click, so the latest selection is
            // used, not the value held when the action was built.
            onStartObjectiveSet(subjectId, setNumber, selectedFilter.value)
        }
    }
}
