/*
 * Renders a scrollable directory of textbook subjects, split into the subjects in the user's
 * selected track and every remaining SubjectId entry. PracticeDirectoryScreen reads the selected
 * subjects, stream code, per-subject mastery and unlock flag from one ShikharUiState and passes
 * each subject to SubjectDirectoryRow, which draws one clickable card. Taps are not handled here:
 * each row forwards its subject to the caller's onSubjectClick. The screen keeps no state of its
 * own, so what it shows changes only when a new uiState is passed in.
 */
package com.example.ui.screens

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SubjectId
import com.example.ui.components.EditorialCard
import com.example.ui.components.SmallStatusPill
import com.example.ui.components.SubjectIconBadge
import com.example.ui.theme.brandNavy
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.goldAccentBright
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText
import com.example.viewmodel.ShikharUiState

/**
 * Entry composable for the directory; callers supply navigation through onSubjectClick and may
 * pass a modifier that is applied to the outer Box.
 */
@Composable
fun PracticeDirectoryScreen(
    uiState: ShikharUiState,
    onSubjectClick: (SubjectId) -> Unit,
    modifier: Modifier = Modifier
) {
    val activeSubjects = uiState.selectedSubjects
    // The complement keeps the declaration order of SubjectId.entries, so the two sections never
    // share a subject. For example, with entries A, B, C and selected [B], the other list is [A,
    // C]. If nothing is selected, every subject lands under "Other Textbooks Available".
    val otherSubjects = SubjectId.entries.filter { it !in activeSubjects }
    // The outer Box fills the screen and centres the list, which is capped at 640dp wide so cards
    // do not stretch on tablets.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier.widthIn(max = 640.dp).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                // Directory header info
                EditorialCard(containerColor = brandNavy) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = "पूर्ण विषय निर्देशिका (COMPLETE TEXTBOOK DIRECTORY)",
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = Color.White,
                                fontFamily = FontFamily.Serif,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 0.5.sp
                            )
                        )
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The icon is decorative next to the text, so it has no content
                            // description.
                            Icon(Icons.Rounded.Info, contentDescription = null, modifier = Modifier.size(13.dp), tint = goldAccentBright)
                            Text(
                                text = "NCF-2023 Aligned Conceptual Drills. Comprises multiple sessions (sets) of exactly 15 MCQs each, randomly sampled from a localized question pool to keep tests dynamic. Interactive standalone texts filter irrelevant stream subjects. Select a textbook below to attempt its sets.",
                                style = MaterialTheme.typography.bodySmall.copy(color = Color(0xFFE2E8F0), lineHeight = 16.sp)
                            )
                        }
                    }
                }
            }

            item {
                Text(
                    text = "Your Active Track (${uiState.stream.code})",
                    style = MaterialTheme.typography.titleMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // LazyColumn requires unique keys, so selectedSubjects must not list the same subject
            // twice. The prefix also gives a subject a different key when it moves between
            // sections, so Compose treats it as a new item instead of moving the old one.
            items(activeSubjects, key = { "active_${it.name}" }) { subject ->
                SubjectDirectoryRow(
                    subject = subject,
                    mastery = uiState.masteryPercentForSubject(subject),
                    isUnlocked = uiState.isUnlocked,
                    onClick = { onSubjectClick(subject) }
                )
            }

            item {
                Text(
                    text = "Other Textbooks Available",
                    style = MaterialTheme.typography.titleMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold),
                    modifier = Modifier.padding(top = 6.dp)
                )
            }

            items(otherSubjects, key = { "other_${it.name}" }) { subject ->
                SubjectDirectoryRow(
                    subject = subject,
                    mastery = uiState.masteryPercentForSubject(subject),
                    isUnlocked = uiState.isUnlocked,
                    onClick = { onSubjectClick(subject) }
                )
            }

            // The trailing spacer adds extra room after the last card, beyond the 14dp vertical
            // content padding.
            item { Spacer(modifier = Modifier.height(20.dp)) }
        }
    }
}

/**
 * Draws one subject card: icon badge, title with an access pill, native title with code, and a
 * line of question counts, ending in an arrow.
 */
@Composable
private fun SubjectDirectoryRow(
    subject: SubjectId,
    mastery: Int,
    isUnlocked: Boolean,
    onClick: () -> Unit
) {
    EditorialCard(
        modifier = Modifier.fillMaxWidth().testTag("practice_dir_${subject.name.lowercase()}"),
        onClick = onClick
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            SubjectIconBadge(subject, size = 46.dp)

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) gives the text column all the width left after the badge and arrow, which
            // keeps the arrow at the right edge and lets long titles ellipsize.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        text = subject.title,
                        style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The pill depends only on the global isUnlocked flag, so every row shows the
                    // same label and colours: green "10 Sets" when unlocked, amber "Set 1 Free"
                    // otherwise.
                    SmallStatusPill(
                        text = if (isUnlocked) "10 Sets" else "Set 1 Free",
                        containerColor = if (isUnlocked) successTint else warningAmberBg,
                        contentColor = if (isUnlocked) successEmerald else warningAmberText
                    )
                }
                Spacer(modifier = Modifier.height(3.dp))
                // Font family and letter spacing are chosen from subject.script so the native
                // title renders in a typeface suited to its writing system.
                Text(
                    text = "${subject.nativeTitle} • ${subject.bsebCode}",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = textMuted,
                        fontFamily = fontFamilyForScript(subject.script),
                        letterSpacing = letterSpacingForScript(subject.script)
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // With totalObjective 100, attemptObjective 50 and mastery 40, this line reads
                // "100 MCQs (Attempt 50) • Mastery 40%".
                Text(
                    text = "${subject.totalObjective} MCQs (Attempt ${subject.attemptObjective}) • Mastery $mastery%",
                    style = MaterialTheme.typography.labelSmall.copy(color = brandNavy)
                )
            }

            // The arrow carries the row's accessibility label, which names the subject being
            // opened.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = "Open ${subject.title}",
                modifier = Modifier.size(22.dp),
                tint = textMuted
            )
        }
    }
}
