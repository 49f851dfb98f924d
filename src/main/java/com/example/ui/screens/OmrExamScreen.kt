/*
 * Runs one objective set as an OMR answer sheet inside a single LazyColumn. OmrExamScreen decides
 * whether the set is locked, loads its questions from QuestionBankRepository and keeps the chosen
 * option for each question id in a state map. Once submit builds a score summary, every card
 * switches to review mode. OmrQuestionCard draws one question with lettered options and, after
 * submit, the correct answer and explanation. ScoreCard shows the board and practice figures from
 * OmrScoreCalculator, and NavyButton is the rounded button used for the lock, mode-prompt and
 * score-card actions. On submit the order is: report answered questions, mark the set completed,
 * then compute the summary.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.McqQuestion
import com.example.data.OmrDualScoreSummary
import com.example.data.OmrScoreCalculator
import com.example.data.PyqFilter
import com.example.data.QuestionBankRepository
import com.example.data.SubjectId
import com.example.data.SubjectScript
import com.example.ui.components.EditorialCard
import com.example.ui.components.ScriptAwareContainer
import com.example.ui.components.SmallStatusPill
import com.example.ui.components.UrduObjectiveExplanationText
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.creamAnswerBg
import com.example.ui.theme.errorRedTint
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText

/**
 * One objective set as an OMR sheet. Answers stay editable until submit; on submit each answer is
 * reported through onMcqResult, the set is marked done and both scores are shown.
 */
@Composable
fun OmrExamScreen(
    subject: SubjectId,
    setNumber: Int,
    pyqFilter: PyqFilter,
    isUnlocked: Boolean,
    galtiQuestionIds: Set<String>,
    isGaltiAutoSaveEnabled: Boolean,
    hasGaltiModePrompted: Boolean,
    onSetGaltiAutoSave: (Boolean) -> Unit,
    onBack: () -> Unit,
    onNavigateToUnlock: () -> Unit,
    onMcqResult: (String, Boolean) -> Unit,
    onToggleGaltiBank: (String) -> Unit,
    onMarkSetCompleted: (SubjectId, Int) -> Unit,
    onNavigateToGaltiBank: () -> Unit
) {
    // Set 1 is never locked; any other set is locked unless isUnlocked is true. For example, set 3
    // with isUnlocked false is locked.
    val locked = setNumber != 1 && !isUnlocked
    // The list is reloaded when subject, set, filter or lock state changes. While locked, the
    // repository is not called and the list is empty, so unlocking (locked turning false) triggers
    // a fresh load.
    val questions = remember(subject, setNumber, pyqFilter, locked) {
        if (locked) emptyList() else QuestionBankRepository.getMcqs(subject, setNumber, pyqFilter)
    }
    // Keyed on questions, so a new question list starts with empty answers. The map goes from
    // question id to chosen option index and holds entries only for answered questions, so
    // answers.size is the filled count.
    val answers = remember(questions) { mutableStateMapOf<String, Int>() }
    // null means the sheet has not been submitted. A non-null value puts every card into review
    // mode and removes the submit button. Because it is keyed on questions, it resets to null when
    // the list is reloaded.
    var summary by remember(questions) { mutableStateOf<OmrDualScoreSummary?>(null) }
    val listState = rememberLazyListState()
    // After submit the scores sit near the top, so the sheet scrolls back up to them.
    LaunchedEffect(summary) {
        // The effect reruns whenever summary changes but only scrolls once a summary exists.
        // scrollToItem jumps without animation to the top bar, just above the score card.
        if (summary != null) {
            listState.scrollToItem(0)
        }
    }

    Box(Modifier.fillMaxSize().background(canvasOffWhite), contentAlignment = Alignment.TopCenter) {
        // The status-bar and navigation-bar insets are padded here, so the first and last items
        // are not drawn under system bars.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .widthIn(max = 640.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .testTag("omr_list"),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The top bar is always the first item, so index 0 is where the post-submit scroll
            // lands.
            item {
                ScreenTopBar(
                    title = "${subject.title} • Set $setNumber",
                    subtitle = "${pyqFilter.label} • ${subject.examMinutes} min • Attempt ${subject.attemptObjective}",
                    backTag = "omr_back",
                    onBack = onBack
                )
            }
            // A locked set shows only the top bar and this lock card. return@LazyColumn stops
            // adding items, so no prompt, scores, questions or submit button appear.
            if (locked) {
                item {
                    EditorialCard(Modifier.fillMaxWidth()) {
                        Column(
                            Modifier.padding(20.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Icon(Icons.Outlined.Lock, contentDescription = "Locked", modifier = Modifier.size(32.dp), tint = accentSaffron)
                            Text(
                                text = "Set $setNumber is locked. Set 1 is free; unlock all 10 sets offline.",
                                style = MaterialTheme.typography.bodyMedium.copy(color = textPrimary)
                            )
                            NavyButton("Unlock All Sets", "omr_unlock", onClick = onNavigateToUnlock)
                        }
                    }
                }
                return@LazyColumn
            }
            // The prompt stays until the caller sets hasGaltiModePrompted. Its buttons only call
            // onSetGaltiAutoSave, and questions can still be answered while it is shown.
            if (!hasGaltiModePrompted) {
                item {
                    EditorialCard(Modifier.fillMaxWidth(), containerColor = warningAmberBg) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                text = "Galti Bank mode: save wrong answers automatically, or only the ones you pick with " +
                                    "'+ Save to Galti'?",
                                style = MaterialTheme.typography.bodyMedium.copy(color = warningAmberText, fontWeight = FontWeight.Bold)
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                NavyButton("Auto-Save", "omr_galti_mode_auto") { onSetGaltiAutoSave(true) }
                                NavyButton("Manual", "omr_galti_mode_manual") { onSetGaltiAutoSave(false) }
                            }
                        }
                    }
                }
            }
            // Once submitted, the score card is placed above the questions, right after the top
            // bar and any prompt.
            summary?.let { s -> item { ScoreCard(s, onNavigateToGaltiBank) } }
            // Covers an unlocked set whose repository call returned nothing; the submit button is
            // also hidden in that case.
            if (questions.isEmpty()) {
                item {
                    Text("No questions found for this set.", style = MaterialTheme.typography.bodyMedium.copy(color = textMuted))
                }
            }
            // Items are keyed by question id, which LazyColumn requires to be unique. The manual
            // Galti toggle appears only when auto-save is off. Choosing another option overwrites
            // the stored index for that question.
            itemsIndexed(questions, key = { _, q -> q.id }) { qIndex, q ->
                OmrQuestionCard(
                    qIndex = qIndex,
                    q = q,
                    selected = answers[q.id],
                    submitted = summary != null,
                    showGaltiToggle = !isGaltiAutoSaveEnabled,
                    inGalti = q.id in galtiQuestionIds,
                    onSelect = { answers[q.id] = it },
                    onToggleGalti = { onToggleGaltiBank(q.id) }
                )
            }
            // Submit is allowed with unanswered questions; the label counts only filled ones, e.g.
            // "Submit OMR (7/10 filled)".
            if (summary == null && questions.isNotEmpty()) {
                item {
                    // Only answered questions are reported, each as chosen == correctIndex;
                    // skipped ones never reach onMcqResult. The summary is computed from
                    // answers.toMap(), a snapshot of the answers. Setting summary last recomposes
                    // every card into review mode and fires the scroll effect.
                    Button(
                        onClick = {
                            questions.forEach { q -> answers[q.id]?.let { onMcqResult(q.id, it == q.correctIndex) } }
                            onMarkSetCompleted(subject, setNumber)
                            summary = OmrScoreCalculator.evaluate(subject, questions, answers.toMap())
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = accentSaffron),
                        shape = RoundedCornerShape(24.dp),
                        modifier = Modifier.fillMaxWidth().height(48.dp).testTag("omr_submit")
                    ) {
                        Text("Submit OMR (${answers.size}/${questions.size} filled)", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Shows the figures exactly as OmrDualScoreSummary holds them: a board line scored against
 * boardAttemptCap and a practice line over all questions.
 */
@Composable
private fun ScoreCard(summary: OmrDualScoreSummary, onNavigateToGaltiBank: () -> Unit) {
    EditorialCard(Modifier.fillMaxWidth(), containerColor = brandNavy) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            val white = MaterialTheme.typography.bodyMedium.copy(color = Color.White)
            Text(
                text = "Board Score: ${summary.boardCorrectCount}/${summary.boardAttemptCap}",
                style = MaterialTheme.typography.titleLarge.copy(color = Color.White, fontWeight = FontWeight.Bold),
                modifier = Modifier.testTag("omr_board_score")
            )
            // The board line reports how many leading answers were counted and how many extra
            // attempts were ignored, as set by the calculator.
            Text(
                text = "First ${summary.boardEvaluatedCount} answers counted • Wrong ${summary.boardWrongCount} • " +
                    "Ignored extras ${summary.boardIgnoredAttempts} • Accuracy ${summary.boardAccuracyPercent}%",
                style = white
            )
            Text(
                text = "Practice: Correct ${summary.practiceCorrectCount} • Wrong ${summary.practiceWrongCount} • " +
                    "Skipped ${summary.practiceSkippedCount} of ${summary.totalQuestions}",
                style = white,
                modifier = Modifier.testTag("omr_practice_score")
            )
            // Reuses NavyButton with a saffron container so it stands out on the navy card.
            NavyButton("Open Galti Bank", "omr_open_galti", accentSaffron, onNavigateToGaltiBank)
        }
    }
}

@Composable
private fun OmrQuestionCard(
    qIndex: Int,
    q: McqQuestion,
    selected: Int?,
    submitted: Boolean,
    showGaltiToggle: Boolean,
    inGalti: Boolean,
    onSelect: (Int) -> Unit,
    onToggleGalti: () -> Unit
) {
    // Chooses font and letter spacing from the question's script. The question, options, correct
    // answer and non-Urdu explanation all share this style.
    val scriptStyle = MaterialTheme.typography.bodyMedium.copy(
        color = textPrimary,
        fontFamily = fontFamilyForScript(q.script),
        letterSpacing = letterSpacingForScript(q.script)
    )
    EditorialCard(Modifier.fillMaxWidth()) {
        ScriptAwareContainer(script = q.script) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Forces left-to-right for the badge row only, so the Q-number pill and the Galti
                // toggle keep their places whatever direction the surrounding container uses.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // qIndex is zero-based, so the first question shows "Q1".
                        SmallStatusPill(
                            text = "Q${qIndex + 1} • ${q.pyqBadge}",
                            containerColor = warningAmberBg,
                            contentColor = warningAmberText
                        )
                        if (showGaltiToggle) {
                            // The clickable is added after the padding, so the 4dp padding around
                            // the label is not part of the tap target.
                            Text(
                                text = if (inGalti) "✓ Saved to Galti" else "+ Save to Galti",
                                style = MaterialTheme.typography.labelMedium.copy(
                                    color = if (inGalti) successEmerald else accentSaffron,
                                    fontWeight = FontWeight.Bold
                                ),
                                modifier = Modifier.testTag("omr_galti_$qIndex").padding(4.dp).clickable(onClick = onToggleGalti)
                            )
                        }
                    }
                }
                Text(q.questionText, style = scriptStyle.copy(fontWeight = FontWeight.Bold))
                q.options.forEachIndexed { optIndex, option ->
                    val isCorrect = optIndex == q.correctIndex
                    val isChosen = optIndex == selected
                    // The first matching case wins. Say option 2 is correct and option 1 was
                    // chosen: after submit, option 2 is green, option 1 red and the rest white. If
                    // option 2 was chosen, it is only green. Before submit, only the chosen option
                    // is tinted.
                    val fill = when {
                        submitted && isCorrect -> successTint
                        submitted && isChosen -> errorRedTint
                        isChosen -> brandNavy.copy(alpha = 0.08f)
                        else -> surfaceWhite
                    }
                    // Disabled after submit, so answers cannot change in review. The chosen option
                    // keeps its navy border in both modes.
                    Surface(
                        onClick = { onSelect(optIndex) },
                        enabled = !submitted,
                        shape = RoundedCornerShape(12.dp),
                        color = fill,
                        border = BorderStroke(1.dp, if (isChosen) brandNavy else borderHairline),
                        modifier = Modifier.fillMaxWidth().testTag("omr_option_${qIndex}_$optIndex")
                    ) {
                        Row(
                            Modifier.padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Box(
                                Modifier.size(24.dp).background(if (isChosen) brandNavy else surfaceWhite, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The letter comes from the option index; any option past the
                                // eighth shows '?'.
                                Text(
                                    text = "ABCDEFGH".getOrElse(optIndex) { '?' }.toString(),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isChosen) Color.White else brandNavy
                                )
                            }
                            Text(option, style = scriptStyle)
                        }
                    }
                }
                if (submitted) {
                    // getOrElse prints "Correct: " with nothing after it, instead of throwing, if
                    // correctIndex is outside the options.
                    Text(
                        text = "Correct: ${q.options.getOrElse(q.correctIndex) { "" }}",
                        style = scriptStyle.copy(color = successEmerald, fontWeight = FontWeight.Bold)
                    )
                    Box(Modifier.fillMaxWidth().background(creamAnswerBg, RoundedCornerShape(10.dp)).padding(10.dp)) {
                        // Urdu explanations go through UrduObjectiveExplanationText with an Urdu
                        // style (letter spacing reset to 0, taller lines) plus a separate
                        // left-to-right style. Every other script uses plain Text.
                        if (q.script == SubjectScript.URDU_RTL) {
                            UrduObjectiveExplanationText(
                                explanation = q.explanation,
                                urduStyle = scriptStyle.copy(letterSpacing = 0.sp, lineHeight = 22.sp),
                                ltrStyle = MaterialTheme.typography.bodySmall.copy(color = textPrimary, lineHeight = 19.sp)
                            )
                        } else {
                            Text(q.explanation, style = scriptStyle)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Text is always white and bold, and only the container colour and test tag vary. There is no
 * modifier parameter, so callers cannot resize it.
 */
@Composable
internal fun NavyButton(text: String, tag: String, container: Color = brandNavy, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = container),
        shape = RoundedCornerShape(24.dp),
        modifier = Modifier.testTag(tag)
    ) { Text(text, color = Color.White, fontWeight = FontWeight.Bold) }
}
