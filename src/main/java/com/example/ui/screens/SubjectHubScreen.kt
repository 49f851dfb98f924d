/*
 * Builds a subject's hub as one lazy list with these parts in order: a header with mastery and
 * exam figures, ten objective-set cards in two rows of five, filterable subjective questions, the
 * plain roadmap and, when the repository has one, the premium roadmap added by
 * premiumRoadmapItems. Repository reads are remembered against the subject and
 * uiState.banksLoadedCount, so they rerun when either changes. Filter choices are local state
 * reset per subject. Set and subjective cards pass their access flag and onNavigateToUnlock to
 * click-action helpers, and the locked premium units collapse into one card that calls
 * onNavigateToUnlock. ScreenTopBar, SectionTitle, InfoCard and ChipRow are small layout pieces
 * used by the hub.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.PremiumRoadmapData
import com.example.data.PyqFilter
import com.example.data.QuestionBankRepository
import com.example.data.SubjectId
import com.example.ui.components.EditorialCard
import com.example.ui.components.ScriptAwareContainer
import com.example.ui.components.SubjectIconBadge
import com.example.ui.theme.brandNavy
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.fontFamilyForScript
import com.example.ui.theme.letterSpacingForScript
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText
import com.example.viewmodel.ShikharUiState

/** Marks filter chips: null lists every subjective, 2 the short ones, -1 those above 2 marks. */
private val marksFilters = listOf<Pair<String, Int?>>("All" to null, "2 Marks" to 2, "Long (5+)" to -1)

/**
 * A subject's hub: its sets, subjectives and roadmaps. Everything shown comes from uiState and the
 * repository; taps go out through the callbacks.
 */
@Composable
fun SubjectHubScreen(
    subject: SubjectId,
    uiState: ShikharUiState,
    onBack: () -> Unit,
    onSelectSet: (SubjectId, Int, PyqFilter) -> Unit,
    onReadSubjective: (SubjectId, String?) -> Unit,
    onToggleDerivation: (String) -> Unit,
    onNavigateToUnlock: () -> Unit,
    onRecordStudyActivity: () -> Unit
) {
    // Keyed on subject, so onRecordStudyActivity runs once when the hub enters composition and
    // again only if the subject changes, not on each recomposition.
    LaunchedEffect(subject) { onRecordStudyActivity() }
    // The MutableState object itself, not its value, goes to SubjectHubStartObjectiveAction below.
    // Both filters are keyed on subject, so a new subject starts from ALL and null, and neither
    // survives a configuration change.
    val pyqFilter = remember(subject) { mutableStateOf(PyqFilter.ALL) }
    var marksFilter by remember(subject) { mutableStateOf<Int?>(null) }
    // The unfiltered list feeds the section count and hasGated, so neither changes when a marks
    // chip is picked.
    val allSubjectives = remember(subject, uiState.banksLoadedCount) { QuestionBankRepository.getSubjectives(subject) }
    // Keyed on allSubjectives rather than banksLoadedCount, so this list is re-read when the full
    // list's contents change or the marks chip changes.
    val subjectives = remember(allSubjectives, marksFilter) { QuestionBankRepository.getSubjectives(subject, marksFilter) }
    // Taken over the full list, so a marks filter that happens to show only free questions does
    // not change what each row receives.
    val hasGated = allSubjectives.any { !it.isFreeDemo }
    val roadmap = remember(subject, uiState.banksLoadedCount) { QuestionBankRepository.getRoadmap(subject) }
    // May be null; the premium section is added only when it is not.
    val premium = remember(subject, uiState.banksLoadedCount) { QuestionBankRepository.getPremiumRoadmap(subject) }

    Box(Modifier.fillMaxSize().background(canvasOffWhite), contentAlignment = Alignment.TopCenter) {
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .testTag("hub_list"),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Column {
                    // The subtitle joins the native title and BSEB code with " • ", and the
                    // trailing slot puts the subject badge at the end of the row.
                    ScreenTopBar(subject.title, "${subject.nativeTitle} • ${subject.bsebCode}", "hub_back", onBack) {
                        SubjectIconBadge(subject, size = 40.dp)
                    }
                    // The mastery figure comes from uiState and the rest from SubjectId. The
                    // attempt count sits in parentheses after the total MCQ count.
                    Text(
                        text = "Mastery ${uiState.masteryPercentForSubject(subject)}% • " +
                            "${subject.totalObjective} MCQs (Attempt ${subject.attemptObjective}) • ${subject.examMinutes} min",
                        style = MaterialTheme.typography.labelMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold)
                    )
                }
            }

            item { SectionTitle("Objective Sets (OMR)") }
            item {
                // Chips follow PyqFilter.entries order, tagged hub_filter_0, hub_filter_1 and so
                // on. Writing pyqFilter.value updates the highlighted chip, and the same state
                // object is held by each set card's action.
                ChipRow(PyqFilter.entries.map { it.label to it }, pyqFilter.value, "hub_filter_") { pyqFilter.value = it }
            }
            // (1..10).chunked(5) gives [1..5] and [6..10]: two rows of five cards, each weighted
            // to an equal share of the width.
            items((1..10).chunked(5)) { row ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { n ->
                        val accessible = n == 1 || uiState.isUnlocked
                        // The lookup key is the enum name, an underscore and the set number; for
                        // example, set 4 of an entry named X is "X_4".
                        val done = "${subject.name}_$n" in uiState.completedSets
                        EditorialCard(
                            modifier = Modifier.weight(1f).testTag("hub_set_$n"),
                            containerColor = if (done) successTint else surfaceWhite,
                            onClick = SubjectHubStartObjectiveAction(accessible, onSelectSet, subject, n, onNavigateToUnlock, pyqFilter)
                        ) {
                            Column(
                                Modifier.fillMaxWidth().padding(vertical = 10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "Set $n",
                                    style = MaterialTheme.typography.labelLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                                )
                                // Order decides the badge: lock, then tick, then FREE. Set 1 is
                                // always accessible, so it never shows a lock. A completed set 1
                                // shows the tick instead of FREE, and after unlocking no set shows
                                // FREE.
                                when {
                                    !accessible -> Icon(
                                        Icons.Outlined.Lock,
                                        contentDescription = "Locked",
                                        modifier = Modifier.size(16.dp),
                                        tint = textMuted
                                    )
                                    done -> Icon(
                                        Icons.Rounded.CheckCircle,
                                        contentDescription = "Done",
                                        modifier = Modifier.size(16.dp),
                                        tint = successEmerald
                                    )
                                    n == 1 && !uiState.isUnlocked -> Text(
                                        text = "FREE",
                                        style = MaterialTheme.typography.labelSmall.copy(color = successEmerald)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            item { SectionTitle("Subjective Questions (${allSubjectives.size})") }
            item { ChipRow(marksFilters, marksFilter, "hub_marks_") { marksFilter = it } }
            // Keyed by id, so rows keep their identity when the marks filter changes. Ids must be
            // unique in the list, because LazyColumn rejects duplicate keys.
            items(subjectives, key = { it.id }) { q ->
                val accessible = uiState.isUnlocked || q.isFreeDemo
                EditorialCard(
                    modifier = Modifier.fillMaxWidth().testTag("hub_subjective_${q.id}"),
                    onClick = SubjectHubReaderAction(accessible, onReadSubjective, subject, q, onNavigateToUnlock)
                ) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        ScriptAwareContainer(subject.script) {
                            Text(
                                text = q.title,
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = if (accessible) textPrimary else textMuted,
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = fontFamilyForScript(subject.script),
                                    letterSpacing = letterSpacingForScript(subject.script)
                                )
                            )
                        }
                        // The revised flag is a lookup of the question id in
                        // uiState.revisedSubjectiveIds.
                        SubjectHubQuestionRow(accessible, q.id in uiState.revisedSubjectiveIds, q, hasGated, uiState).Content()
                    }
                }
            }

            // Header and cards are skipped for an empty roadmap. Each unit card puts marks and
            // priority on one line and the PYQ trend on the next.
            if (roadmap.isNotEmpty()) {
                item { SectionTitle("Roadmap") }
                items(roadmap, key = { it.id }) { unit ->
                    InfoCard(unit.unitTitle, "${unit.weightageMarks} Marks • ${unit.priorityTag}\n${unit.pyqTrend}", unit.highYieldTopics)
                }
            }
            // Added after the plain roadmap, and only when the repository returned premium data.
            premium?.let { premiumRoadmapItems(it, uiState, onToggleDerivation, onNavigateToUnlock) }
        }
    }
}

/**
 * Adds the premium rows to the caller's LazyColumn as an extension on LazyListScope, so they load
 * lazily alongside the hub's own items. Optional sections with empty lists add no items.
 */
private fun LazyListScope.premiumRoadmapItems(
    p: PremiumRoadmapData,
    uiState: ShikharUiState,
    onToggleDerivation: (String) -> Unit,
    onNavigateToUnlock: () -> Unit
) {
    val summary = p.freePreviewSummary
    item { SectionTitle("Premium Roadmap") }
    // A blank golden rule is filtered out, so the summary card shows no bullets rather than an
    // empty bullet.
    item { InfoCard(summary.title, summary.patternBreakdown, listOf(summary.goldenRule).filter { it.isNotBlank() }) }
    // partition keeps source order in both halves. Once unlocked, every unit is open and locked is
    // empty, so the unlock card disappears. Example: three units with only the first free, while
    // locked, give one open card and a card ending "(2 units)".
    val (open, locked) = p.unitWeightage.partition { uiState.isUnlocked || it.isFreePreview }
    // No key is given, so these rows are identified by position.
    items(open) { u -> InfoCard(u.unit, "${u.marks} Marks • ${u.priority}\n${u.chapters}", u.mustDo) }
    if (locked.isNotEmpty()) {
        item {
            EditorialCard(
                Modifier.fillMaxWidth().testTag("hub_roadmap_unlock"),
                containerColor = warningAmberBg,
                onClick = onNavigateToUnlock
            ) {
                Row(
                    Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Icon(Icons.Outlined.Lock, contentDescription = "Locked", modifier = Modifier.size(18.dp), tint = warningAmberText)
                    Text(
                        text = "${p.lockedChaptersLabel} (${locked.size} units)",
                        style = MaterialTheme.typography.bodyMedium.copy(color = warningAmberText, fontWeight = FontWeight.Bold)
                    )
                }
            }
        }
    }
    if (p.safeToSkip.isNotEmpty()) {
        item { InfoCard("Safe to Skip", null, p.safeToSkip.map { "${it.topic} — ${it.reason}" }) }
    }
    if (p.top12DerivationsChecklist.isNotEmpty()) {
        item {
            EditorialCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text(
                        text = p.checklistTitle,
                        style = MaterialTheme.typography.titleSmall.copy(color = brandNavy, fontWeight = FontWeight.Bold)
                    )
                    Text(p.checklistSubtitle, style = MaterialTheme.typography.bodySmall.copy(color = textMuted))
                    p.top12DerivationsChecklist.forEachIndexed { i, item ->
                        val key = p.checklistKeyPrefix + i
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = key in uiState.checkedDerivationIds,
                                onCheckedChange = { onToggleDerivation(key) },
                                colors = CheckboxDefaults.colors(checkedColor = successEmerald),
                                modifier = Modifier.testTag("hub_check_$i")
                            )
                            Text(item, style = MaterialTheme.typography.bodySmall.copy(color = textPrimary))
                        }
                    }
                }
            }
        }
    }
    if (p.siUnitsAndDimensionsHack.isNotEmpty()) {
        item {
            InfoCard("SI Units & Dimensions", null, p.siUnitsAndDimensionsHack.map { "${it.quantity}: ${it.siUnit} • ${it.dimension}" })
        }
    }
    if (p.threePhaseStudyPlan.isNotEmpty()) {
        item { InfoCard("Study Plan", null, p.threePhaseStudyPlan.map { "${it.phase}: ${it.focus}" }) }
    }
    if (p.examHallStrategy.isNotEmpty()) {
        item { InfoCard("Exam-Hall Strategy", null, p.examHallStrategy) }
    }
    if (p.quickCheatTable.isNotEmpty()) {
        item {
            InfoCard(
                p.quickCheatTitle,
                "${p.quickCheatLeftHeader} → ${p.quickCheatRightHeader}",
                p.quickCheatTable.map { "${it.item} → ${it.value}" }
            )
        }
    }
    // A fixed 24 dp spacer ends the list.
    item { Box(Modifier.height(24.dp)) }
}

/** Back button, title and subtitle; shared by the hub, exam and reader screens. */
@Composable
internal fun ScreenTopBar(
    title: String,
    subtitle: String,
    backTag: String,
    onBack: () -> Unit,
    trailing: @Composable RowScope.() -> Unit = {}
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, modifier = Modifier.testTag(backTag)) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = brandNavy)
        }
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge.copy(color = brandNavy, fontWeight = FontWeight.Bold))
            Text(subtitle, style = MaterialTheme.typography.labelSmall.copy(color = textMuted))
        }
        // Runs in RowScope after the weighted column, so the trailing content sits at the right
        // end; the default adds nothing.
        trailing()
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium.copy(color = brandNavy, fontWeight = FontWeight.Bold),
        modifier = Modifier.padding(top = 4.dp)
    )
}

/** A card with a bold title, an optional muted line and a bullet list. */
@Composable
private fun InfoCard(title: String, subtitle: String?, bullets: List<String>) {
    EditorialCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold))
            // isNullOrBlank hides the muted line for both null and whitespace-only subtitles.
            if (!subtitle.isNullOrBlank()) {
                Text(subtitle, style = MaterialTheme.typography.bodySmall.copy(color = textMuted))
            }
            // Each bullet is its own Text with a "• " prefix; an empty list adds nothing below the
            // title.
            bullets.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall.copy(color = textPrimary)) }
        }
    }
}

/** Horizontally scrolling single-choice chips; the tag of each is tagPrefix + its index. */
@Composable
private fun <T> ChipRow(options: List<Pair<String, T>>, selected: T, tagPrefix: String, onSelect: (T) -> Unit) {
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Selection is tested with ==, so a null value matches a null selection. With
        // marksFilters, the All chip is highlighted while marksFilter is null.
        options.forEachIndexed { i, (label, value) ->
            FilterPill(
                label = label,
                selected = value == selected,
                onClick = { onSelect(value) },
                modifier = Modifier.testTag("$tagPrefix$i")
            )
        }
    }
}
