/*
 * Builds the Smart Hacks screen, where a row of category tabs switches between author-matching
 * games and a list of formula sheets. For a game tab, the screen takes one or two pair lists from
 * QuestionBankRepository and offers set pills when there is more than one. It passes the chosen
 * list to MatchGame, which keeps score, selection and feedback in state keyed to that list and
 * draws both columns with MatchTile. The formula tab passes the repository's sheets and
 * uiState.isUnlocked to FormulaSheets. FormulaSheets keeps a single expanded sheet id and sends
 * taps on locked sheets to onNavigateToUnlock.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.AuthorMatchPair
import com.example.data.FormulaHackSheet
import com.example.data.QuestionBankRepository
import com.example.data.SubjectScript
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.ScriptAwareContainer
import com.example.ui.components.SmallStatusPill
import com.example.ui.theme.LockedPillBg
import com.example.ui.theme.LockedPillText
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.brandNavySoft
import com.example.ui.theme.errorRed
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successBorder
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.viewmodel.ShikharUiState

/**
 * Smart Hacks: three author-matching games and the 1-page formula sheets. Only the chosen tab,
 * game set and game progress are held here; locked sheets hand off to onNavigateToUnlock.
 */
@Composable
fun SmartHacksScreen(
    uiState: ShikharUiState,
    onNavigateToUnlock: () -> Unit,
    modifier: Modifier = Modifier
) {
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation. The
    // first visit starts on ENGLISH_MATCH.
    var category by rememberSaveable { mutableStateOf(HackCategory.ENGLISH_MATCH) }
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Smart Hacks",
                        style = MaterialTheme.typography.headlineMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = "Author matching games & 1-page formula sheets",
                        style = MaterialTheme.typography.bodySmall.copy(color = textMuted)
                    )
                }
                OfflineStatusPill()
            }
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One pill per HackCategory entry, in declaration order. The tag is the lowercased
                // enum name, so ENGLISH_MATCH gives "hacks_tab_english_match". A tap only writes
                // category, and that change rekeys sets and setIndex below.
                HackCategory.entries.forEach { cat ->
                    FilterPill(
                        label = cat.label,
                        selected = cat == category,
                        onClick = { category = cat },
                        modifier = Modifier.testTag("hacks_tab_${cat.name.lowercase()}")
                    )
                }
            }
            // Each game offers its lists as sets; a one-set game shows no set pills.
            val sets = remember(category) {
                // Keyed on category, so the repository lists are fetched again only on a tab
                // switch, not on every recomposition. FORMULA_SHEETS maps to an empty list, which
                // works only because that tab takes the other branch and never indexes sets.
                when (category) {
                    HackCategory.ENGLISH_MATCH -> listOf(
                        "Prose" to QuestionBankRepository.getEnglishProsePairs(),
                        "Poetry" to QuestionBankRepository.getEnglishPoetryPairs()
                    )
                    HackCategory.URDU_RTL -> listOf("Musannif" to QuestionBankRepository.getUrduMusannifPairs())
                    HackCategory.HINDI_SANSKRIT -> listOf(
                        "Hindi Lekhak" to QuestionBankRepository.getHindiLekhakPairs(),
                        "Sanskrit Lekhak" to QuestionBankRepository.getSanskritLekhakPairs()
                    )
                    HackCategory.FORMULA_SHEETS -> emptyList()
                }
            }
            if (category == HackCategory.FORMULA_SHEETS) {
                FormulaSheets(QuestionBankRepository.getFormulaSheets(), uiState.isUnlocked, onNavigateToUnlock)
            } else {
                // Keyed on category like sets. Switching from English with Poetry (index 1) chosen
                // to Urdu, which has one set, therefore restarts at 0 instead of reading sets[1]
                // out of range. Plain remember means the chosen set is lost on a configuration
                // change, unlike category.
                var setIndex by remember(category) { mutableStateOf(0) }
                if (sets.size > 1) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Tags follow position in the list, so Prose is match_set_0 and Poetry is
                        // match_set_1.
                        sets.forEachIndexed { i, (label, _) ->
                            FilterPill(
                                label = label,
                                selected = i == setIndex,
                                onClick = { setIndex = i },
                                modifier = Modifier.testTag("match_set_$i")
                            )
                        }
                    }
                }
                // sets has at least one entry here, because only the formula tab yields an empty
                // list. Passing a different list resets all of MatchGame's state, since each of
                // its remembers is keyed on pairs.
                MatchGame(sets[setIndex].second)
            }
        }
    }
}

/**
 * Tap a chapter, then its author. Authors are listed once each in sorted order, so a shared
 * author (as in the Sanskrit list) is right for every one of their chapters.
 */
@Composable
private fun MatchGame(pairs: List<AuthorMatchPair>) {
    // The first pair's script sets the font and letter spacing and is handed to
    // ScriptAwareContainer for the whole game. An empty list falls back to LATIN.
    val script = pairs.firstOrNull()?.script ?: SubjectScript.LATIN
    // Example: chapters by B, A and B give the author column [A, B]. Author tile i has no link to
    // chapter index i, so a match compares author strings, not positions.
    val authors = remember(pairs) { pairs.map { it.author }.distinct().sorted() }
    // matched holds indices into pairs rather than chapter names, so two pairs with the same
    // chapter text are still scored separately.
    var matched by remember(pairs) { mutableStateOf(emptySet<Int>()) }
    var selected by remember(pairs) { mutableStateOf<Int?>(null) }
    var wrong by remember(pairs) { mutableStateOf(0) }
    // The Boolean records whether the last attempt was right and picks the message colour; the
    // String is the message. Null means no message yet and muted text.
    var feedback by remember(pairs) { mutableStateOf<Pair<Boolean, String>?>(null) }
    val textStyle = MaterialTheme.typography.bodyMedium.copy(
        color = textPrimary,
        fontFamily = fontFamilyForScript(script),
        letterSpacing = letterSpacingForScript(script)
    )

    EditorialCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Score: ${matched.size} / ${pairs.size}  •  Wrong: $wrong",
                    style = MaterialTheme.typography.titleSmall.copy(color = brandNavy, fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f)
                )
                // Clears all four states but keeps pairs, so the same list restarts at 0 / n with
                // nothing selected.
                OutlinedButton(
                    onClick = { matched = emptySet(); selected = null; wrong = 0; feedback = null },
                    modifier = Modifier.testTag("match_play_again")
                ) {
                    Icon(Icons.Rounded.Replay, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(" Play again", style = MaterialTheme.typography.labelMedium)
                }
            }
            // Completion outranks the last feedback text, but the colour still follows feedback.
            // The final correct match therefore leaves "All matched!" in green. With an empty
            // list, 0 equals 0 and this message shows at once.
            val message = if (matched.size == pairs.size) {
                "All matched!"
            } else {
                feedback?.second ?: "Tap a chapter, then its author."
            }
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = when (feedback?.first) { true -> successEmerald; false -> errorRed; null -> textMuted },
                    fontWeight = FontWeight.SemiBold
                )
            )
            ScriptAwareContainer(script = script) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A matched chapter shows its author under a check mark and is disabled
                        // through done. Tapping an unmatched chapter replaces any earlier
                        // selection and clears the old feedback.
                        pairs.forEachIndexed { i, pair ->
                            MatchTile(
                                text = if (i in matched) "${pair.chapter}\n✓ ${pair.author}" else pair.chapter,
                                caption = pair.section,
                                style = textStyle,
                                done = i in matched,
                                chosen = selected == i,
                                tag = "match_chapter_$i"
                            ) { selected = i; feedback = null }
                        }
                    }
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        authors.forEachIndexed { i, author ->
                            val allDone = pairs.indices.all { it in matched || pairs[it].author != author }
                            // Author tiles are never drawn as chosen; only the chapter column
                            // holds a selection.
                            MatchTile(author, null, textStyle, allDone, false, "match_author_$i") {
                                // Copied to a local val so the null check smart-casts it to Int.
                                // The delegated var selected cannot be smart-cast directly.
                                val chapter = selected
                                when {
                                    // Tapping an author with no chapter selected only shows a
                                    // message; it does not add to wrong.
                                    chapter == null -> feedback = false to "Pick a chapter first."
                                    // Adding the index creates a new set, so Compose sees the
                                    // change. The score rises by one and the selection clears.
                                    pairs[chapter].author == author -> {
                                        matched = matched + chapter
                                        selected = null
                                        feedback = true to "Right! ${pairs[chapter].chapter} — $author"
                                    }
                                    else -> {
                                        // A wrong match leaves the chapter selected, so the user
                                        // can try another author without tapping the chapter
                                        // again.
                                        wrong++
                                        feedback = false to "Not quite: $author did not write ${pairs[chapter].chapter}."
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One tile serves both columns. done outranks chosen for fill and border, and a done tile is
 * disabled so its onClick cannot fire. A non-null caption is drawn below in the same style at
 * labelSmall size.
 */
@Composable
private fun MatchTile(
    text: String,
    caption: String?,
    style: TextStyle,
    done: Boolean,
    chosen: Boolean,
    tag: String,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        enabled = !done,
        shape = RoundedCornerShape(12.dp),
        color = if (done) successTint else if (chosen) brandNavySoft else surfaceWhite,
        border = BorderStroke(1.dp, if (done) successBorder else if (chosen) brandNavy else borderHairline),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(text = text, style = style)
            if (caption != null) {
                Text(
                    text = caption,
                    style = style.copy(color = textMuted, fontSize = MaterialTheme.typography.labelSmall.fontSize)
                )
            }
        }
    }
}

/** The free-preview sheet opens for everyone; the others open only when unlocked. */
@Composable
private fun FormulaSheets(
    sheets: List<FormulaHackSheet>,
    isUnlocked: Boolean,
    onNavigateToUnlock: () -> Unit
) {
    // Holds the id of the one expanded sheet, so opening another sheet collapses the previous one.
    // Sheets that share an id open and close together. Plain remember drops this when the formula
    // tab leaves composition.
    var openId by remember { mutableStateOf<String?>(null) }
    sheets.forEachIndexed { i, sheet ->
        val isOpen = sheet.isFreePreview || isUnlocked
        // On an open sheet, a tap toggles it between expanded and collapsed. On a locked sheet, it
        // calls onNavigateToUnlock and leaves openId as it was.
        EditorialCard(
            modifier = Modifier.fillMaxWidth().testTag("formula_sheet_$i"),
            onClick = {
                if (isOpen) openId = if (openId == sheet.id) null else sheet.id else onNavigateToUnlock()
            }
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = sheet.title,
                            style = MaterialTheme.typography.titleMedium.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                        )
                        Text(sheet.subtitle, style = MaterialTheme.typography.bodySmall.copy(color = textMuted))
                    }
                    when {
                        // FREE outranks UNLOCKED, so the free sheet keeps its FREE badge after
                        // unlocking. Only sheets that are neither free nor unlocked show the lock
                        // icon.
                        sheet.isFreePreview -> SmallStatusPill(
                            text = "FREE",
                            containerColor = successTint,
                            contentColor = successEmerald
                        )
                        isUnlocked -> SmallStatusPill(
                            text = "UNLOCKED",
                            containerColor = successTint,
                            contentColor = successEmerald
                        )
                        else -> Icon(
                            Icons.Rounded.Lock,
                            contentDescription = "Locked",
                            tint = LockedPillText,
                            modifier = Modifier.size(20.dp)
                        )
                    }
                }
                // There are three bodies: a locked sheet shows only its formula count, the
                // expanded sheet lists every item, and any other open sheet shows a tap hint with
                // the count.
                if (!isOpen) {
                    SmallStatusPill(
                        text = "Unlock to view ${sheet.items.size} formulas",
                        containerColor = LockedPillBg,
                        contentColor = LockedPillText
                    )
                } else if (openId == sheet.id) {
                    sheet.items.forEach { item ->
                        Column(modifier = Modifier.padding(top = 4.dp)) {
                            Text(item.label, style = MaterialTheme.typography.labelLarge.copy(color = brandNavy))
                            Text(
                                text = item.expression,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = textPrimary,
                                    fontFamily = jetBrainsMonoFamily
                                )
                            )
                            Text(item.tip, style = MaterialTheme.typography.bodySmall.copy(color = textMuted))
                        }
                    }
                } else {
                    Text(
                        text = "Tap to open ${sheet.items.size} formulas",
                        style = MaterialTheme.typography.labelMedium.copy(color = successEmerald)
                    )
                }
            }
        }
    }
}
