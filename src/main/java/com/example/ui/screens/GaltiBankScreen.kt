/*
 * Builds the "Galti Bank" screen, which lists saved mistakes. It turns the saved question ids in
 * uiState into questions through QuestionBankRepository, narrows them with a subject filter held
 * on this screen, and then shows either an empty-state card or a lazy list of answer cards. Data
 * flows one way: the screen never edits the saved ids itself. Removing one question, clearing by
 * subject or all, toggling auto-save and starting practice all go out through callbacks, and the
 * list changes only when a new uiState arrives with different galtiQuestionIds. The subject filter
 * and the clear-dialog flag are kept with remember, so they are dropped when the composable leaves
 * composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoMode
import androidx.compose.material.icons.rounded.BookmarkRemove
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.McqQuestion
import com.example.data.QuestionBankRepository
import com.example.data.SubjectId
import com.example.data.SubjectScript
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.ScriptAwareContainer
import com.example.ui.components.SmallStatusPill
import com.example.ui.components.UrduObjectiveExplanationText
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.creamAnswerBg
import com.example.ui.theme.creamWarmBorder
import com.example.ui.theme.errorRed
import com.example.ui.theme.errorRedBorder
import com.example.ui.theme.errorRedTint
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successBorder
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText
import com.example.viewmodel.ShikharUiState

/**
 * Stateless toward the saved bank: everything shown comes from uiState, and every user action is
 * handed to a callback. Only the chip selection and the dialog visibility are owned here.
 */
@Composable
fun GaltiBankScreen(
    uiState: ShikharUiState,
    onRemoveFromGalti: (String) -> Unit,
    onToggleAutoSave: (Boolean) -> Unit,
    onClearGalti: (SubjectId?) -> Unit,
    onStartPractice: (SubjectId) -> Unit,
    modifier: Modifier = Modifier
) {
    // A null value means "All subjects". A chosen subject stays selected until another chip is
    // tapped, even when uiState changes underneath it.
    var selectedSubjectFilter by remember { mutableStateOf<SubjectId?>(null) }
    // Controls whether the clear confirmation dialog is shown. Every button in the dialog, and
    // dismissing it, sets this back to false.
    var showClearDialog by remember { mutableStateOf(false) }

    // 1. Retrieve saved Galti questions, recomputed only when the saved ids change
    val allGaltiQuestions = remember(uiState.galtiQuestionIds) {
        // Keyed on galtiQuestionIds, so the repository lookup runs again only when that value
        // changes, not on every filter tap or toggle. Every count on the screen is taken from the
        // questions this returns, not from the raw id list.
        QuestionBankRepository.getMcqsByIds(uiState.galtiQuestionIds)
    }

    // 2. Filter based on subject chip selection
    val visibleQuestions = remember(allGaltiQuestions, selectedSubjectFilter) {
        // With no filter, the full list is passed through as-is, so visibleQuestions and
        // allGaltiQuestions are then the same list.
        if (selectedSubjectFilter == null) {
            allGaltiQuestions
        } else {
            // For example, with 5 saved questions of which 2 are PHYSICS and the filter set to
            // PHYSICS, this yields those 2 questions in their original order.
            allGaltiQuestions.filter { it.subjectId == selectedSubjectFilter }
        }
    }

    // The outer Box fills the screen and centers its content at the top, so on wide screens the
    // 640dp column below sits in the middle instead of stretching.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // widthIn caps the content width while fillMaxSize still lets it use all of a narrow
        // screen.
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
        ) {
            // Header with title and offline indicator
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title column all the width the offline pill does not need,
                // so a long subtitle wraps instead of pushing the pill off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Galti Bank",
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = textPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // Counts every saved question, not only the filtered ones, so this number does
                    // not change when a chip is tapped.
                    Text(
                        text = "${allGaltiQuestions.size} Saved Mistake(s) for Rapid Revision",
                        style = MaterialTheme.typography.bodySmall.copy(color = textMuted)
                    )
                }
                // Sits at the end of the header row because of SpaceBetween and keeps its natural
                // size.
                OfflineStatusPill()
            }

            // Auto-Save & Clear Controls Row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Auto-Save Toggle Pill
                Surface(
                    onClick = { onToggleAutoSave(!uiState.galtiAutoSaveEnabled) },
                    shape = RoundedCornerShape(50),
                    color = if (uiState.galtiAutoSaveEnabled) successTint else surfaceMuted,
                    border = BorderStroke(1.dp, if (uiState.galtiAutoSaveEnabled) successBorder else borderHairline),
                    modifier = Modifier
                        .height(38.dp)
                        .testTag("galti_autosave_toggle_pill")
                ) {
                    // The pill shows uiState.galtiAutoSaveEnabled directly, and a tap sends its
                    // negation. The displayed state flips only after the caller sends back an
                    // updated uiState.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.AutoMode,
                            contentDescription = "Toggle Auto-Save",
                            tint = if (uiState.galtiAutoSaveEnabled) successEmerald else textMuted,
                            modifier = Modifier.size(16.dp)
                        )
                        // Label, icon tint, fill and border all switch on the same flag, so the
                        // ON/OFF look always matches the state the caller holds.
                        Text(
                            text = if (uiState.galtiAutoSaveEnabled) "Auto-Save: ON" else "Auto-Save: OFF",
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = if (uiState.galtiAutoSaveEnabled) successEmerald else textPrimary,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }

                // The clear control appears only when at least one saved question was found. An
                // empty bank therefore offers no way to open the dialog.
                if (allGaltiQuestions.isNotEmpty()) {
                    // Tapping only opens the confirmation dialog. Nothing is cleared until a
                    // button inside the dialog is pressed.
                    Surface(
                        onClick = { showClearDialog = true },
                        shape = RoundedCornerShape(50),
                        color = errorRedTint,
                        border = BorderStroke(1.dp, errorRedBorder),
                        modifier = Modifier
                            .height(38.dp)
                            .testTag("galti_clear_button")
                    ) {
                        Text(
                            text = "Clear Galti",
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = errorRed,
                                fontWeight = FontWeight.Bold
                            ),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                }
            }

            // Active Subject Filter Chips
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The "All" chip is selected exactly when the filter is null, and its count is the
                // full saved total.
                FilterPill(
                    label = "All (${allGaltiQuestions.size})",
                    selected = selectedSubjectFilter == null,
                    onClick = { selectedSubjectFilter = null }
                )

                // Chips are drawn only for uiState.selectedSubjects. Saved questions from any
                // other subject are counted under "All" but have no chip of their own. For
                // example, 3 PHYSICS and 1 BIOLOGY questions with only PHYSICS selected gives "All
                // (4)" and a PHYSICS chip showing 3.
                for (subject in uiState.selectedSubjects) {
                    // Scans the whole saved list once per chip on each composition, so a chip for
                    // a subject with no saved questions shows a count of 0.
                    val count = allGaltiQuestions.count { it.subjectId == subject }
                    FilterPill(
                        label = "${subject.title} ($count)",
                        selected = selectedSubjectFilter == subject,
                        onClick = { selectedSubjectFilter = subject }
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // This branch covers both an empty bank and a filter that matches nothing, so choosing
            // a subject with zero saved questions shows the same "Clean" card.
            if (visibleQuestions.isEmpty()) {
                // Empty State showcase
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    EditorialCard(modifier = Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Box(
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(CircleShape)
                                    .background(successTint),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.DoneAll,
                                    contentDescription = "No mistakes",
                                    tint = successEmerald,
                                    modifier = Modifier.size(32.dp)
                                )
                            }
                            Spacer(modifier = Modifier.height(14.dp))
                            Text(
                                text = "Your Galti Bank is Clean!",
                                style = MaterialTheme.typography.titleLarge.copy(
                                    color = brandNavy,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                            Spacer(modifier = Modifier.height(6.dp))
                            // The hint text follows the auto-save flag, describing either
                            // automatic saving of wrong answers or the manual save button.
                            Text(
                                text = if (uiState.galtiAutoSaveEnabled) {
                                    "Any wrong answer during OMR Practice Sets is automatically saved here so you never repeat the same mistake in the board exam."
                                } else {
                                    "Manual Mode is active — tap '+ Save to Galti' on any tough question during OMR Practice Sets to save it here."
                                },
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = textMuted,
                                    lineHeight = 20.sp
                                ),
                                textAlign = TextAlign.Center
                            )
                            Spacer(modifier = Modifier.height(18.dp))
                            // Starts practice with the first selected subject, and falls back to
                            // SubjectId.PHYSICS when no subjects are selected, so the callback
                            // always receives a non-null subject.
                            Button(
                                onClick = {
                                    onStartPractice(uiState.selectedSubjects.firstOrNull() ?: SubjectId.PHYSICS)
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = accentSaffron),
                                shape = RoundedCornerShape(24.dp),
                                modifier = Modifier
                                    .height(48.dp)
                                    .testTag("galti_empty_start_practice_button")
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.PlayArrow,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(modifier = Modifier.width(6.dp))
                                // The button label depends only on uiState.isUnlocked. The same
                                // callback runs in both cases.
                                Text(
                                    text = if (uiState.isUnlocked) "Start Practice Sets" else "Start Free Set 1 Practice",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            } else {
                // Saved questions list
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by question id so that, when one is resolved, Compose moves
                    // or removes the matching item instead of reusing another card's slot. Keys
                    // must be unique within the list, because LazyColumn rejects duplicate keys.
                    items(visibleQuestions, key = { it.id }) { question ->
                        GaltiQuestionCard(
                            question = question,
                            onResolve = { onRemoveFromGalti(question.id) }
                        )
                    }

                    // A trailing 64dp spacer adds scroll room below the last card.
                    item {
                        Spacer(modifier = Modifier.height(64.dp))
                    }
                }
            }
        }
    }

    // Clear Galti Confirmation Modal
    if (showClearDialog) {
        // Copies the delegated state into a local val so the null checks below smart-cast it to
        // SubjectId inside the button lambdas. A delegated var cannot be smart-cast.
        val activeSubject = selectedSubjectFilter
        // Because visibleQuestions is already filtered, its size is the count for the active
        // subject. With no filter the value is forced to 0, which selects the "all only" wording
        // and hides the subject button. For example, a CHEMISTRY filter with 3 saved questions
        // gives 3, and a filter with nothing saved gives 0.
        val activeSubjectCount = if (activeSubject != null) visibleQuestions.size else 0
        AlertDialog(
            onDismissRequest = { showClearDialog = false },
            title = {
                Text(
                    text = "Clear saved mistakes?",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
            },
            text = {
                Text(
                    text = if (activeSubject != null && activeSubjectCount > 0) {
                        "Choose whether to clear only ${activeSubject.title} ($activeSubjectCount) or all saved mistakes (${allGaltiQuestions.size})."
                    } else {
                        "This will remove all ${allGaltiQuestions.size} saved mistake(s) from your Galti Bank."
                    },
                    style = MaterialTheme.typography.bodyMedium.copy(color = textMuted, lineHeight = 20.sp)
                )
            },
            confirmButton = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The subject-only option appears only when a filter is active and that
                    // subject has at least one saved question. Otherwise the dialog offers only
                    // "Clear All" and "Cancel".
                    if (activeSubject != null && activeSubjectCount > 0) {
                        // Closes the dialog before calling back, so it is already hidden when the
                        // caller updates the saved ids.
                        Button(
                            onClick = {
                                showClearDialog = false
                                onClearGalti(activeSubject)
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = brandNavy),
                            shape = RoundedCornerShape(24.dp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(46.dp)
                                .testTag("clear_galti_subject_button")
                        ) {
                            Text(
                                text = "Clear ${activeSubject.title} ($activeSubjectCount)",
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // Passing null to onClearGalti asks for every saved mistake to be removed,
                    // whatever filter is active.
                    Button(
                        onClick = {
                            showClearDialog = false
                            onClearGalti(null)
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = errorRed),
                        shape = RoundedCornerShape(24.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(46.dp)
                            .testTag("clear_galti_all_button")
                    ) {
                        Text(
                            text = "Clear All (${allGaltiQuestions.size})",
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Cancel only hides the dialog. No callback runs and the filter is left as it
                    // was.
                    TextButton(
                        onClick = { showClearDialog = false },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = "Cancel", color = textMuted)
                    }
                }
            },
            containerColor = surfaceWhite
        )
    }
}

/**
 * A rounded selectable chip. When selected it uses a navy fill with white bold text, otherwise a
 * white fill with a hairline border. It keeps no state of its own, and the caller decides which
 * chip is selected.
 */
@Composable
internal fun FilterPill(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Fill and border both use brandNavy when selected, so the outline merges into the fill.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        color = if (selected) brandNavy else surfaceWhite,
        border = BorderStroke(1.dp, if (selected) brandNavy else borderHairline),
        modifier = modifier.height(38.dp)
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium.copy(
                    color = if (selected) Color.White else textPrimary,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
                )
            )
        }
    }
}

/**
 * One read-only card for a saved question: badges, question text, the correct option, the
 * explanation, and a button that reports the question as resolved through onResolve. The card
 * removes nothing itself.
 */
@Composable
private fun GaltiQuestionCard(
    question: McqQuestion,
    onResolve: () -> Unit
) {
    EditorialCard(modifier = Modifier.fillMaxWidth()) {
        // Everything in the card is passed to ScriptAwareContainer with the question's script.
        // Text below also picks its font family and letter spacing from that same script.
        ScriptAwareContainer(script = question.script) {
            Column(modifier = Modifier.padding(16.dp)) {
                // Topic Badge Details
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The subject/set badge uses the subject's own badge colours. The PYQ
                        // badge next to it always uses the amber warning palette.
                        SmallStatusPill(
                            text = "${question.subjectId.title} • Set ${question.setNumber}",
                            containerColor = question.subjectId.badgeBg,
                            contentColor = question.subjectId.badgeFg
                        )
                        SmallStatusPill(
                            text = question.pyqBadge,
                            containerColor = warningAmberBg,
                            contentColor = warningAmberText
                        )
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Question text
                Text(
                    text = question.questionText,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                        fontFamily = fontFamilyForScript(question.script),
                        letterSpacing = letterSpacingForScript(question.script)
                    )
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Correct Answer box
                val correctValue = question.options.getOrElse(question.correctIndex) { "" }
                // correctValue falls back to an empty string when correctIndex is outside options,
                // for example index 4 with four options. The box then reads "Correct: " instead of
                // throwing.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = successTint,
                    border = BorderStroke(1.dp, successBorder),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.CheckCircle,
                            contentDescription = "Correct Answer",
                            tint = successEmerald,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = "Correct: $correctValue",
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = successEmerald,
                                fontWeight = FontWeight.Bold,
                                fontFamily = fontFamilyForScript(question.script),
                                letterSpacing = letterSpacingForScript(question.script)
                            )
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Explanation
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = creamAnswerBg,
                    border = BorderStroke(1.dp, creamWarmBorder),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Urdu explanations are drawn by UrduObjectiveExplanationText with letter
                    // spacing set to zero and taller line heights. All other scripts use a plain
                    // Text with the script's own letter spacing.
                    if (question.script == SubjectScript.URDU_RTL) {
                        UrduObjectiveExplanationText(
                            explanation = question.explanation,
                            urduStyle = MaterialTheme.typography.bodySmall.copy(
                                color = textPrimary,
                                fontFamily = fontFamilyForScript(question.script),
                                letterSpacing = 0.sp,
                                lineHeight = 22.sp
                            ),
                            ltrStyle = MaterialTheme.typography.bodySmall.copy(
                                color = textPrimary,
                                lineHeight = 19.sp
                            ),
                            modifier = Modifier.padding(10.dp)
                        )
                    } else {
                        // The non-Urdu path uses the same bodySmall base and 10dp padding, so both
                        // branches occupy the same box style.
                        Text(
                            text = question.explanation,
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = textPrimary,
                                fontFamily = fontFamilyForScript(question.script),
                                letterSpacing = letterSpacingForScript(question.script)
                            ),
                            modifier = Modifier.padding(10.dp)
                        )
                    }
                }

                // The resolve button below only calls onResolve. The card leaves the list once the
                // caller drops the id and a new galtiQuestionIds arrives.
                Spacer(modifier = Modifier.height(10.dp))

                // Action Button to mark solved or remove
                OutlinedButton(
                    onClick = onResolve,
                    shape = RoundedCornerShape(24.dp),
                    border = BorderStroke(1.dp, borderHairline),
                    modifier = Modifier
                        .height(42.dp)
                        .testTag("resolve_galti_${question.id}")
                ) {
                    // The test tag ends with the question id, so each card's resolve button can be
                    // targeted on its own in UI tests.
                    Icon(
                        imageVector = Icons.Rounded.BookmarkRemove,
                        contentDescription = "Resolve Mistake",
                        tint = textPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = "Resolved / Remove from Galti",
                        color = textPrimary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
