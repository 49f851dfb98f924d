/*
 * Shows one subjective question of a subject at a time, loaded from QuestionBankRepository, with
 * Previous and Next buttons moving a saved index through the list. The answer sections are
 * composed only when the app is unlocked or the question is a free demo; otherwise a lock notice
 * and an unlock button appear. Revised marks are not held here: the caller passes the set of
 * revised ids and receives toggles through onToggleRevised. AnswerBlock draws each labelled
 * section and picks a layout from the subject's script.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.QuestionBankRepository
import com.example.data.SubjectId
import com.example.data.SubjectScript
import com.example.ui.components.EditorialCard
import com.example.ui.components.ScriptAwareContainer
import com.example.ui.components.SmallStatusPill
import com.example.ui.components.UrduMixedTextBlock
import com.example.ui.theme.PlusJakartaSansFamily
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.brandNavy
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.creamAnswerBg
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successEmerald
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText

/** Reads a subject's subjectives one at a time, starting at initialQuestionId when it is found. */
@Composable
fun SubjectiveReaderScreen(
    subject: SubjectId,
    isUnlocked: Boolean,
    revisedQuestionIds: Set<String>,
    initialQuestionId: String?,
    onBack: () -> Unit,
    onToggleRevised: (String) -> Unit,
    onNavigateToHacks: () -> Unit,
    onNavigateToUnlock: () -> Unit
) {
    // Keyed on subject, so the repository is asked again only when the subject changes, not on
    // every recomposition.
    val questions = remember(subject) { QuestionBankRepository.getSubjectives(subject) }
    // The index survives configuration changes and restarts when subject or initialQuestionId
    // changes. indexOfFirst gives -1 when the id is null or not in the list, and coerceAtLeast
    // turns that into 0: with ids [a, b, c], "c" starts at 2 and "z" starts at 0.
    var index by rememberSaveable(subject, initialQuestionId) {
        mutableIntStateOf(questions.indexOfFirst { it.id == initialQuestionId }.coerceAtLeast(0))
    }
    // getOrNull yields null for an empty list, because index 0 has no element there; that selects
    // the empty-state message below instead of throwing.
    val q = questions.getOrNull(index)
    val script = subject.script
    // One base style for all question text, adapted to the script; Urdu right-to-left text gets
    // 26sp line height instead of 22sp, and later uses only copy it with a different colour,
    // weight or size.
    val body = MaterialTheme.typography.bodyMedium.copy(
        color = textPrimary,
        fontFamily = fontFamilyForScript(script),
        letterSpacing = letterSpacingForScript(script),
        lineHeight = if (script == SubjectScript.URDU_RTL) 26.sp else 22.sp
    )

    // The column is capped at 640dp and centred at the top, so on wide screens the content stays a
    // readable strip.
    Box(Modifier.fillMaxSize().background(canvasOffWhite), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.widthIn(max = 640.dp).fillMaxSize().statusBarsPadding().navigationBarsPadding()
                .verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The counter is 1-based: index 2 of a 10-question list reads "Question 3 of 10".
            ScreenTopBar(subject.title, "Question ${index + 1} of ${questions.size}", "reader_back", onBack) {
                NavyButton("Smart Hacks", "reader_hacks", accentSaffron, onNavigateToHacks)
            }
            if (q == null) {
                Text("No subjective questions found.", style = body.copy(color = textMuted))
            } else {
                // Either a global unlock or the question's free-demo flag is enough to show the
                // answer.
                val accessible = isUnlocked || q.isFreeDemo
                EditorialCard(Modifier.fillMaxWidth()) {
                    ScriptAwareContainer(script = script) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The badge is forced to left-to-right layout, whatever direction the
                            // surrounding container sets for the script.
                            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                                SmallStatusPill(
                                    text = q.pyqBadge,
                                    containerColor = warningAmberBg,
                                    contentColor = warningAmberText
                                )
                            }
                            Text(
                                text = q.title,
                                style = body.copy(fontWeight = FontWeight.Bold, fontSize = 17.sp),
                                modifier = Modifier.testTag("reader_question")
                            )
                            // Blank parts are dropped before joining, so unit "Unit 2" with an
                            // empty chapter gives "Unit 2", and two blanks give an empty string
                            // that hides the line.
                            val place = listOf(q.unit, q.chapter).filter { it.isNotBlank() }.joinToString(" • ")
                            if (place.isNotEmpty()) {
                                Text(place, style = body.copy(color = textMuted, fontSize = 12.sp))
                            }
                            // In the locked branch none of the answer fields are composed, only
                            // the notice and a route to the unlock screen.
                            if (!accessible) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Icon(
                                        Icons.Outlined.Lock,
                                        contentDescription = "Locked Answer",
                                        modifier = Modifier.size(20.dp),
                                        tint = textMuted
                                    )
                                    Text("This answer is locked.", style = body.copy(color = textMuted))
                                }
                                NavyButton("Unlock All Answers", "reader_unlock", onClick = onNavigateToUnlock)
                            } else {
                                // Each bullet is prefixed and put on its own line: ["A", "B"]
                                // becomes "• A\n• B". An empty list still draws the block with
                                // empty text.
                                AnswerBlock("Easy Answer", q.easyBullets.joinToString("\n") { "• $it" }, script, body)
                                // The optional sections below appear only when their field is
                                // non-null, in this fixed order: formula, ASCII diagram, diagram
                                // steps, board tip.
                                q.formula?.let { AnswerBlock("Formula", it, script, body) }
                                q.diagramAscii?.let {
                                    // Inside horizontalScroll the text gets unbounded width, so
                                    // diagram lines never wrap and their columns stay aligned; the
                                    // background comes before the scroll so it stays put while the
                                    // padded content moves.
                                    Text(
                                        it,
                                        style = TextStyle(fontFamily = jetBrainsMonoFamily, fontSize = 12.sp, color = textPrimary),
                                        modifier = Modifier.fillMaxWidth().background(surfaceMuted, RoundedCornerShape(10.dp))
                                            .horizontalScroll(rememberScrollState()).padding(10.dp)
                                    )
                                }
                                q.diagramSteps?.let { AnswerBlock("Diagram", it, script, body) }
                                q.boardTip?.let { AnswerBlock("Board Tip", it, script, body) }
                                // Membership is read from the caller's set on each composition, so
                                // the label flips only after the caller updates that set in
                                // response to onToggleRevised.
                                val revised = q.id in revisedQuestionIds
                                NavyButton(
                                    if (revised) "✓ Revised" else "Mark as Revised",
                                    "reader_revised",
                                    if (revised) successEmerald else brandNavy
                                ) { onToggleRevised(q.id) }
                            }
                        }
                    }
                }
                // Navigation shows only when a question exists; both buttons change the saved
                // index, and their enabled flags keep it within 0..lastIndex.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    OutlinedButton(onClick = { index-- }, enabled = index > 0, modifier = Modifier.testTag("reader_prev")) {
                        Text("Previous")
                    }
                    Spacer(Modifier.size(8.dp))
                    // lastIndex is size - 1, so with 5 questions Next is disabled at index 4.
                    OutlinedButton(
                        onClick = { index++ },
                        enabled = index < questions.lastIndex,
                        modifier = Modifier.testTag("reader_next")
                    ) {
                        Text("Next")
                    }
                }
            }
        }
    }
}

/** A labelled answer section; Urdu text goes through UrduMixedTextBlock so Hinglish lines stay LTR. */
@Composable
private fun AnswerBlock(label: String, text: String, script: SubjectScript, body: TextStyle) {
    // Background is drawn before padding, so the cream fill reaches the rounded edges and the text
    // sits 10dp inside it.
    Column(Modifier.fillMaxWidth().background(creamAnswerBg, RoundedCornerShape(10.dp)).padding(10.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold))
        // Urdu subjects get the shared body style for Urdu runs and the same style in
        // PlusJakartaSansFamily for left-to-right runs; every other script uses the body style
        // unchanged.
        if (script == SubjectScript.URDU_RTL) {
            UrduMixedTextBlock(text = text, urduStyle = body, ltrStyle = body.copy(fontFamily = PlusJakartaSansFamily))
        } else {
            Text(text, style = body)
        }
    }
}
