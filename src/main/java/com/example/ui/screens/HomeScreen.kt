/*
 * Draws the home tab as one scrolling column that is centred and capped at 640dp, reading every
 * value from the ShikharUiState passed in and sending each user action out through the matching
 * callback. HomeScreen keeps one local flag, showNameDialog, which decides whether a name-editing
 * AlertDialog is drawn over the column. BoardExamBanner turns uiState.countdown into either a
 * finished message or four unit columns. SubjectMasteryCard draws one clickable row per selected
 * subject with that subject's mastery bar. Neither helper holds state, so every figure on screen
 * changes only when a new uiState arrives.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.data.SubjectId
import com.example.ui.components.BrandHeaderTitle
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.SmallStatusPill
import com.example.ui.components.SubjectIconBadge
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.accentSaffronSoft
import com.example.ui.theme.brandNavy
import com.example.ui.theme.brandNavySoft
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.viewmodel.ShikharUiState

/** Total number of encrypted question banks shipped with the app. */
private const val TOTAL_BANKS = 8

/**
 * Home tab: greeting with an editable name, the board-exam countdown, mastery, the selected
 * subjects, reminders, and the ways to change interests or open Smart Hacks. Everything shown comes
 * from uiState; every change goes out through a callback.
 */
@Composable
fun HomeScreen(
    uiState: ShikharUiState,
    onSubjectClick: (SubjectId) -> Unit,
    onNavigateToHacks: () -> Unit,
    onChangeInterests: () -> Unit,
    onUpdateName: (String) -> Unit,
    onToggleReminders: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Kept with remember, so it survives recomposition but is lost when the screen leaves
    // composition, and it is never written to uiState. The edit button sets it true; Save, Cancel
    // and dismissal set it false.
    var showNameDialog by remember { mutableStateOf(false) }

    // The Box fills the space it is given and centres the column horizontally. On a wide screen
    // the column therefore stops at 640dp and sits in the middle.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // widthIn comes before fillMaxSize, so the column fills the height but never exceeds 640dp
        // in width. The padding is applied inside verticalScroll, so it scrolls with the content.
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // SpaceBetween pushes the brand title to the start and the offline pill to the end of
            // the same row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                BrandHeaderTitle()
                OfflineStatusPill()
            }

            // Greeting with the name edit
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column all the width the edit button leaves free. With
                // maxLines 1 and Ellipsis, a long name is cut short with an ellipsis and never
                // pushes the button off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Namaste, ${uiState.studentName} 👋",
                        style = MaterialTheme.typography.headlineSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Fixed subtitle; it does not depend on uiState.
                    Text(
                        text = "Aaj ka target: ek set aur ek revision",
                        style = MaterialTheme.typography.bodySmall.copy(color = textMuted)
                    )
                }
                // Only opens the dialog. The name in uiState changes only when Save calls
                // onUpdateName.
                IconButton(onClick = { showNameDialog = true }, modifier = Modifier.testTag("home_edit_name")) {
                    Icon(Icons.Rounded.Edit, contentDescription = "Edit name", tint = brandNavy)
                }
            }

            // The banner reads the countdown from uiState and has no timer of its own, so the
            // seconds shown advance only as new state arrives.
            BoardExamBanner(uiState)

            // Overall mastery and loaded banks
            EditorialCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Used both as the label and as the bar fraction, which treats it as a 0–100
                    // value; for example, 72 shows "72%" and fills 0.72 of the bar.
                    val overall = uiState.getOverallMasteryPercent()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Overall Mastery",
                            style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                        )
                        Text(
                            text = "$overall%",
                            style = MaterialTheme.typography.titleLarge.copy(color = brandNavy, fontWeight = FontWeight.ExtraBold)
                        )
                    }
                    // progress is passed as a lambda of overall / 100f, so a value of 45 fills
                    // 0.45 of the track.
                    LinearProgressIndicator(
                        progress = { overall / 100f },
                        modifier = Modifier.fillMaxWidth().height(6.dp),
                        color = accentSaffron,
                        trackColor = surfaceMuted
                    )
                    // Reads e.g. "5/8 question banks loaded" in navy until the count reaches
                    // TOTAL_BANKS. Because the check is >=, a count of 8 or more switches both
                    // container and text to the success colours.
                    SmallStatusPill(
                        text = "${uiState.banksLoadedCount}/$TOTAL_BANKS question banks loaded",
                        containerColor = if (uiState.banksLoadedCount >= TOTAL_BANKS) successTint else brandNavySoft,
                        contentColor = if (uiState.banksLoadedCount >= TOTAL_BANKS) successEmerald else brandNavy
                    )
                }
            }

            // The heading shows the stream code even when no subjects are selected.
            Text(
                text = "Your Subjects (${uiState.stream.code})",
                style = MaterialTheme.typography.titleMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold)
            )
            // Emits one card per entry, in the order of selectedSubjects; an empty list shows the
            // heading alone. Each card gets its own masteryPercentForSubject value, and its click
            // passes that subject to onSubjectClick.
            uiState.selectedSubjects.forEach { subject ->
                SubjectMasteryCard(subject, uiState.masteryPercentForSubject(subject)) { onSubjectClick(subject) }
            }

            // Reminders switch
            EditorialCard(modifier = Modifier.fillMaxWidth()) {
                // Icon, text column and switch sit in one row; the Spacer keeps a 12dp gap after
                // the icon.
                Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // contentDescription is null, so accessibility services skip this icon and
                    // rely on the text beside it.
                    Icon(
                        Icons.Rounded.NotificationsActive,
                        contentDescription = null,
                        tint = accentSaffron,
                        modifier = Modifier.size(22.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) fills the middle of the row so the switch stays at the end edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Study Reminders",
                            style = MaterialTheme.typography.titleSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                        )
                        // Reads the same flag as the switch, so the subtitle and the switch always
                        // agree.
                        Text(
                            text = if (uiState.remindersEnabled) "Daily nudges are on" else "Reminders are off",
                            style = MaterialTheme.typography.bodySmall.copy(color = textMuted)
                        )
                    }
                    // The switch is controlled: it shows uiState.remindersEnabled and hands the
                    // new value straight to onToggleReminders without flipping itself. If the
                    // caller does not update uiState, the switch stays where it was.
                    Switch(
                        checked = uiState.remindersEnabled,
                        onCheckedChange = onToggleReminders,
                        modifier = Modifier.testTag("home_reminders_switch"),
                        colors = SwitchDefaults.colors(checkedTrackColor = brandNavy)
                    )
                }
            }

            // Smart Hacks entry
            EditorialCard(
                modifier = Modifier.fillMaxWidth().testTag("home_smart_hacks"),
                containerColor = accentSaffronSoft,
                onClick = onNavigateToHacks
            ) {
                // The whole card is clickable through EditorialCard's onClick, so this row holds
                // no click handler of its own.
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.AutoAwesome, contentDescription = null, tint = accentSaffron, modifier = Modifier.size(24.dp))
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Smart Hacks",
                            style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                        )
                        Text(
                            text = "Author matching games & 1-page formula sheets",
                            style = MaterialTheme.typography.bodySmall.copy(color = textMuted)
                        )
                    }
                    // Unlike the leading decorative icon, the arrow carries a description, which
                    // gives the clickable card an accessible label.
                    Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = "Open Smart Hacks", tint = textMuted)
                }
            }

            // Only calls onChangeInterests; the stream and languages are changed elsewhere.
            OutlinedButton(
                onClick = onChangeInterests,
                modifier = Modifier.fillMaxWidth().height(48.dp).testTag("home_change_interests"),
                shape = RoundedCornerShape(24.dp)
            ) {
                Icon(Icons.Rounded.Tune, contentDescription = null, tint = brandNavy, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Change Stream & Languages", color = brandNavy, fontWeight = FontWeight.Bold)
            }
            // Adds 8dp below the last button, on top of the column's 14dp vertical padding.
            Spacer(Modifier.height(8.dp))
        }
    }

    // The dialog is drawn after the Box, outside the scrolling column. Because the draft is
    // remembered inside this if, it is discarded when the dialog closes and rebuilt from the
    // current name each time it reopens. Typing is capped at 20 characters with take(20), so
    // pasting 25 characters keeps the first 20. Save sends draft.trim(), so "  abc  " goes out as
    // "abc", and closes the dialog after the callback. Cancel and dismissal both drop the draft
    // without calling onUpdateName.
    if (showNameDialog) {
        // Starts from the current name; the store turns a blank one into the default.
        var draft by remember { mutableStateOf(uiState.studentName) }
        AlertDialog(
            onDismissRequest = { showNameDialog = false },
            title = { Text("Apna Short Name", fontWeight = FontWeight.Bold, color = textPrimary) },
            text = {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it.take(20) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("home_name_field")
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        onUpdateName(draft.trim())
                        showNameDialog = false
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = brandNavy),
                    modifier = Modifier.testTag("home_name_save")
                ) { Text("Save", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showNameDialog = false }, modifier = Modifier.testTag("home_name_cancel")) {
                    Text("Cancel", color = textMuted)
                }
            }
        )
    }
}

/**
 * Shows a title from string resources, then one of two bodies chosen by countdown.isExpired.
 */
@Composable
private fun BoardExamBanner(uiState: ShikharUiState) {
    // Read once per composition, so all four units in a frame come from the same countdown value.
    val countdown = uiState.countdown
    EditorialCard(modifier = Modifier.fillMaxWidth(), containerColor = brandNavy) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = stringResource(R.string.board_exam_banner_title),
                style = MaterialTheme.typography.titleMedium.copy(color = Color.White, fontWeight = FontWeight.Bold)
            )
            // Once the countdown has expired, the four-column layout is replaced by a single
            // message.
            if (countdown.isExpired) {
                Text(
                    text = "Board exams have begun. All the best!",
                    style = MaterialTheme.typography.bodyMedium.copy(color = Color.White, fontWeight = FontWeight.SemiBold)
                )
            } else {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The pairs are listed in display order, and weight(1f) gives each unit an
                    // equal quarter of the row.
                    listOf(
                        countdown.days to "Days",
                        countdown.hours to "Hrs",
                        countdown.minutes to "Min",
                        countdown.seconds to "Sec"
                    ).forEach { (value, unit) ->
                        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Days are shown as-is while the other units are zero-padded to two
                            // digits: 5 days, 7 hours, 3 minutes and 9 seconds render as "5",
                            // "07", "03", "09". padStart never truncates, so 120 days stays "120".
                            // The choice is keyed on the label text "Days", so renaming that label
                            // would pad days too.
                            Text(
                                text = if (unit == "Days") value.toString() else value.toString().padStart(2, '0'),
                                style = MaterialTheme.typography.headlineSmall.copy(
                                    color = Color.White,
                                    fontFamily = jetBrainsMonoFamily,
                                    fontWeight = FontWeight.Bold
                                ),
                                textAlign = TextAlign.Center
                            )
                            // Unit label under the number, in the soft saffron colour against the
                            // navy card.
                            Text(text = unit, style = MaterialTheme.typography.labelSmall.copy(color = accentSaffronSoft))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The test tag is built from subject.name in lower case; a subject named ABC gets
 * "home_subject_abc". The whole card is clickable and runs onClick.
 */
@Composable
private fun SubjectMasteryCard(subject: SubjectId, mastery: Int, onClick: () -> Unit) {
    EditorialCard(
        modifier = Modifier.fillMaxWidth().testTag("home_subject_${subject.name.lowercase()}"),
        onClick = onClick
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // Badge, spacer and weighted column leave fixed space at the end for the percentage
            // and arrow.
            SubjectIconBadge(subject, size = 42.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the title and bar take the width left over; a long title is
            // ellipsized to one line.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = subject.title,
                    style = MaterialTheme.typography.titleSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // mastery is divided by 100f, so 60 fills 0.6 of the bar, which is drawn in the
                // subject's own badge colour.
                LinearProgressIndicator(
                    progress = { mastery / 100f },
                    modifier = Modifier.fillMaxWidth().height(4.dp),
                    color = subject.badgeFg,
                    trackColor = surfaceMuted
                )
            }
            Spacer(Modifier.width(12.dp))
            // Shows the same integer the bar uses, e.g. "60%".
            Text(
                text = "$mastery%",
                style = MaterialTheme.typography.titleSmall.copy(color = brandNavy, fontWeight = FontWeight.Bold)
            )
            // The description includes the subject title, so each card's arrow is announced
            // distinctly.
            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = "Open ${subject.title}", tint = textMuted)
        }
    }
}
