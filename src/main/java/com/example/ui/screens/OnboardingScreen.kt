/*
 * Collects a student's onboarding choices: a short name, a gender, a science stream and two
 * languages. Each choice lives in remembered Compose state, seeded and normalised from the initial
 * arguments. The private card, chip and pill composables only report taps through their onClick
 * lambdas, and the screen writes the new value into its state so the next recomposition redraws
 * the selection. The pinned bottom button first calls dismissActiveInput and then hands the
 * current values to onComplete. A DisposableEffect also hides any visible text toolbar when the
 * screen leaves composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Face
import androidx.compose.material.icons.rounded.Face3
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.ui.components.ShikharBrandMark
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.accentSaffronSoft
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary

@Composable
fun OnboardingScreen(
    initialStream: ScienceStream,
    initialLanguages: List<SubjectId>,
    initialStudentName: String = "",
    initialGender: String = "BOY",
    onComplete: (
        selectedStream: ScienceStream,
        selectedLanguages: List<SubjectId>,
        studentName: String,
        studentGender: String
    ) -> Unit,
) {
    // Any initialGender other than a case-insensitive "GIRL" becomes "BOY", so the state only ever
    // holds one of the two upper-case strings; for example "girl" gives "GIRL", and "" or "other"
    // gives "BOY".
    var selectedGender by remember { 
        mutableStateOf(if (initialGender.equals("GIRL", ignoreCase = true)) "GIRL" else "BOY") 
    }
    // The seed name is trimmed, and a value equal to "Student" in any case becomes empty so the
    // field shows its placeholder instead; any other value is cut to its first 20 characters,
    // matching the limit enforced in onValueChange below.
    var shortName by remember {
        mutableStateOf(
            initialStudentName.trim().let {
                if (it.equals("Student", ignoreCase = true)) "" else it.take(20)
            },
        )
    }
    // Holds exactly one stream, so picking one card implicitly deselects the other; the two
    // StreamSelectableCard calls compare against this value to decide which is highlighted.
    var selectedStream by remember { mutableStateOf(initialStream) }
    // Only the size of initialLanguages is checked: a list of exactly two entries is used as
    // given, while one of any other length, including empty, falls back to HINDI and ENGLISH. This
    // ensures the screen starts with two selections and the start button enabled.
    var selectedLanguages by remember {
        mutableStateOf(
            if (initialLanguages.size == 2) initialLanguages else listOf(SubjectId.HINDI, SubjectId.ENGLISH),
        )
    }
    // These three values are read during composition so that the dispose callback and the button
    // click, which run outside composition, can still reach the focus manager, keyboard and text
    // toolbar.
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val textToolbar = LocalTextToolbar.current
    // The Unit key means the effect is set up once and its onDispose runs only when the screen
    // leaves composition. runCatching swallows anything thrown by status or hide, so a toolbar
    // failure during teardown does not propagate out of disposal.
    DisposableEffect(Unit) {
        onDispose {
            runCatching {
                if (textToolbar.status == TextToolbarStatus.Shown) {
                    textToolbar.hide()
                }
            }
        }
    }
    // The lambda is remembered once but still sees the latest selection, because each read and
    // write goes through the delegated MutableState. The when keeps the list at one or two
    // entries. Removing a selected language works only while two are chosen, so the last one
    // cannot be removed. Adding works freely when one is chosen. With two chosen, the newest of
    // the two plus the tapped language are kept. For example, from [HINDI, ENGLISH], tapping a
    // third language L gives [ENGLISH, L].
    val toggleLanguage: (SubjectId) -> Unit = remember {
        { language ->
            selectedLanguages =
                when {
                    language in selectedLanguages && selectedLanguages.size > 1 -> selectedLanguages - language
                    language !in selectedLanguages && selectedLanguages.size < 2 -> selectedLanguages + language
                    language !in selectedLanguages && selectedLanguages.size == 2 -> {
                        // Drop the older of the two selections to keep exactly two.
                        listOf(selectedLanguages.last(), language)
                    }
                    else -> selectedLanguages
                }
        }
    }

    // safeDrawing insets are passed as the content window insets, and the bottom bar stays outside
    // the scrolling column, so the start button stays pinned while the form scrolls.
    Scaffold(
        containerColor = canvasOffWhite,
        contentWindowInsets = WindowInsets.safeDrawing,
        bottomBar = {
            Surface(color = canvasOffWhite) {
                // navigationBarsPadding lifts the button above the system navigation bar, since
                // the bottom bar draws its own content.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The click first dismisses the keyboard, toolbar and focus, then reports the
                    // state. The name is trimmed only here, so spaces typed at either end are kept
                    // in the field but dropped from the result. enabled requires two languages;
                    // after the user deselects one, the button stays disabled until another is
                    // picked.
                    Button(
                        onClick = {
                            dismissActiveInput(keyboardController, focusManager, textToolbar)
                            onComplete(
                                selectedStream,
                                selectedLanguages,
                                shortName.trim(),
                                selectedGender,
                            )
                        },
                        modifier = Modifier
                            .widthIn(max = 560.dp)
                            .fillMaxWidth()
                            .height(54.dp)
                            .testTag("start_board_prep_button"),
                        enabled = selectedLanguages.size == 2,
                        shape = RoundedCornerShape(28.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = brandNavy,
                            contentColor = Color.White,
                            disabledContainerColor = brandNavy.copy(alpha = 0.4f),
                            disabledContentColor = Color.White.copy(alpha = 0.8f),
                        ),
                    ) {
                        Text(
                            text = "Start Board Prep",
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The form column is capped at 600dp and centred by the TopCenter box. It scrolls
            // vertically, so every field stays reachable on short screens or when the keyboard
            // takes space.
            Column(
                modifier = Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // SpaceBetween pushes the brand mark and title to the start and the class badge to
                // the end of the header row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ShikharBrandMark(size = 32.dp)
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = "Shikhar 12",
                            style = MaterialTheme.typography.titleLarge.copy(
                                color = brandNavy,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                    }
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = surfaceMuted,
                        border = BorderStroke(1.dp, borderHairline),
                    ) {
                        Text(
                            text = "Class 12 Science",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            style = MaterialTheme.typography.labelMedium.copy(
                                color = textPrimary,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(26.dp))
                Text(
                    text = "Choose Your Stream\n& Subjects",
                    style = MaterialTheme.typography.displaySmall.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 36.sp,
                    ),
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Select your BSEB Class 12 Science track to personalize your offline study plan",
                    style = MaterialTheme.typography.bodyMedium.copy(color = textMuted, lineHeight = 21.sp),
                )
                
                Spacer(modifier = Modifier.height(20.dp))
                // This single flag drives both which gender pill is highlighted and which set of
                // example names the placeholder shows.
                val selectedLooksFemale = selectedGender == "GIRL"
                // The placeholder text changes with the gender choice and is only visible while
                // shortName is empty.
                val namePlaceholder = if (selectedLooksFemale) "e.g. Sita, Anjali, Priya, Ayesha" else "e.g. Arif, Arbaz, Dipak, Aryan"

                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("onboarding_short_name_card"),
                    shape = RoundedCornerShape(16.dp),
                    color = surfaceWhite,
                    shadowElevation = 1.dp,
                    border = BorderStroke(1.dp, borderHairline),
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(14.dp),
                    ) {
                        Text(
                            text = "Apna Short Name",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = textPrimary,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        Spacer(Modifier.height(10.dp))
                        
                        // Each pill gets weight(1f), so the two split the row equally after the
                        // 10dp gap.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Tapping a pill only writes "BOY" or "GIRL" into selectedGender; the
                            // pill's selected flag is derived from that state on the next
                            // recomposition.
                            GenderTogglePill(
                                label = "Boy",
                                icon = Icons.Rounded.Face,
                                selected = !selectedLooksFemale,
                                onClick = { selectedGender = "BOY" },
                                modifier = Modifier.weight(1f).testTag("gender_pill_boy")
                            )
                            GenderTogglePill(
                                label = "Girl",
                                icon = Icons.Rounded.Face3,
                                selected = selectedLooksFemale,
                                onClick = { selectedGender = "GIRL" },
                                modifier = Modifier.weight(1f).testTag("gender_pill_girl")
                            )
                        }
                        
                        Spacer(Modifier.height(10.dp))
                        // The field is bound to shortName, so text appears only when onValueChange
                        // writes it back; an edit that is rejected leaves the field unchanged.
                        OutlinedTextField(
                            value = shortName,
                            onValueChange = { next ->
                                val normalized = next.replace("\n", "").replace("\r", "")
                                if (normalized.length <= 20) {
                                    shortName = normalized
                                }
                            },
                            modifier = Modifier.fillMaxWidth().testTag("onboarding_short_name_input"),
                            label = { Text("Student name") },
                            placeholder = { 
                                Text(
                                    text = namePlaceholder,
                                    color = textMuted,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                ) 
                            },
                            singleLine = true,
                            shape = RoundedCornerShape(12.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedContainerColor = surfaceWhite,
                                unfocusedContainerColor = surfaceWhite,
                                cursorColor = brandNavy,
                                focusedBorderColor = brandNavy,
                                unfocusedBorderColor = borderHairline,
                                focusedLabelColor = brandNavy,
                            ),
                        )
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))
                Text(
                    text = "Stream",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                    ),
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Both stream cards get weight(1f) and a fixed height, so they appear as two equal
                // tiles side by side.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    StreamSelectableCard(
                        stream = ScienceStream.PCM,
                        selected = selectedStream == ScienceStream.PCM,
                        onClick = { selectedStream = ScienceStream.PCM },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("stream_card_pcm"),
                    )
                    StreamSelectableCard(
                        stream = ScienceStream.PCB,
                        selected = selectedStream == ScienceStream.PCB,
                        onClick = { selectedStream = ScienceStream.PCB },
                        modifier = Modifier
                            .weight(1f)
                            .testTag("stream_card_pcb"),
                    )
                }

                Spacer(modifier = Modifier.height(28.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Select Your 2 Languages",
                        style = MaterialTheme.typography.titleMedium.copy(
                            color = textPrimary,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    // The counter reads the live list size and turns saffron at 2, the same
                    // condition that enables the start button.
                    Text(
                        text = "${selectedLanguages.size}/2 Selected",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = if (selectedLanguages.size == 2) accentSaffron else textMuted,
                            fontWeight = FontWeight.SemiBold,
                        ),
                    )
                }
                Spacer(modifier = Modifier.height(14.dp))
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // chunked(2) lays the languages out two per row. If the count is odd, the last
                    // row holds a single chip, and its weight(1f) stretches it across the full row
                    // width.
                    SubjectId.languages.chunked(2).forEach { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            row.forEach { language ->
                                val selected = language in selectedLanguages
                                LanguagePillChip(
                                    label = language.title,
                                    selected = selected,
                                    onClick = { toggleLanguage(language) },
                                    modifier = Modifier
                                        .weight(1f)
                                        .testTag("language_chip_${language.name.lowercase()}"),
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
                // The info card is static text and reads no state.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = surfaceWhite,
                    border = BorderStroke(1.dp, borderHairline),
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = "🔒",
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Your choices can be changed anytime from your profile.",
                                style = MaterialTheme.typography.bodySmall.copy(
                                    color = textPrimary,
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 17.sp,
                                ),
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "Pure offline experience",
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = accentSaffron,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp,
                                ),
                            )
                        }
                    }
                }

                // The bottom spacer keeps the last card from sitting flush against the end of the
                // scroll area.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

/**
 * Hides input UI in a fixed order: the text toolbar, then the software keyboard, then focus. Only
 * the toolbar step is wrapped in runCatching, so an exception there still lets the keyboard and
 * focus steps run. The keyboard step is skipped when no controller is available. force = true
 * clears focus even if the focused element would otherwise keep it, which closes the name field
 * before onComplete runs.
 */
private fun dismissActiveInput(
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    textToolbar: TextToolbar,
) {
    runCatching {
        if (textToolbar.status == TextToolbarStatus.Shown) {
            textToolbar.hide()
        }
    }
    keyboardController?.hide()
    focusManager.clearFocus(force = true)
}

/**
 * Draws one stream tile at a fixed 168dp height and styles it from the selected flag alone.
 * Selected tiles get a soft saffron fill, a 2dp navy border, raised elevation and a check badge.
 * Unselected tiles get a white fill, a hairline border and no elevation. The caller owns the
 * state, so onClick only reports the tap.
 */
@Composable
private fun StreamSelectableCard(
    stream: ScienceStream,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.height(168.dp),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) accentSaffronSoft else surfaceWhite,
        shadowElevation = if (selected) 2.dp else 0.dp,
        border = BorderStroke(
            width = if (selected) 2.dp else 1.dp,
            color = if (selected) brandNavy else borderHairline,
        ),
    ) {
        // The Box stacks the corner badge over the text column; the badge is added only when the
        // tile is selected.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            if (selected) {
                // The badge is aligned to the top-end corner, and its background rounds only the
                // top-end and bottom-start corners, so it looks like a tab cut into the card
                // corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .background(
                            color = accentSaffron,
                            shape = RoundedCornerShape(topEnd = 14.dp, bottomStart = 12.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = "Selected stream",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
            }

            // SpaceBetween pins the title to the top and the subtitle to the bottom of the
            // fixed-height tile; each is capped at three lines with an ellipsis so longer text
            // cannot overflow the 168dp.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 22dp end padding is applied only when selected, so the title wraps before
                // reaching the check badge in the corner.
                Text(
                    text = stream.title,
                    modifier = Modifier.padding(end = if (selected) 22.dp else 0.dp),
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = textPrimary,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 21.sp,
                    ),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = stream.subtitle,
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = textMuted,
                        lineHeight = 17.sp,
                    ),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Draws one language chip at a fixed 52dp height with fully rounded ends, 26dp being half the
 * height. The selected flag switches the fill, the border width and colour, the label weight, and
 * whether a leading check icon appears. Taps are only passed on to the caller.
 */
@Composable
private fun LanguagePillChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        onClick = onClick,
        modifier = modifier.height(52.dp),
        shape = RoundedCornerShape(26.dp),
        color = if (selected) accentSaffronSoft else surfaceWhite,
        border = BorderStroke(
            width = if (selected) 1.8.dp else 1.dp,
            color = if (selected) brandNavy else borderHairline,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The check icon and its spacer appear only when selected. The row is centred, so
            // selecting a chip shifts its label sideways to make room for the icon.
            if (selected) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "Selected language",
                    modifier = Modifier.size(16.dp),
                    tint = accentSaffron,
                )
                Spacer(modifier = Modifier.width(6.dp))
            }
            // The label is limited to one line with an ellipsis, because the chip width is set by
            // its row weight rather than by the text.
            Text(
                text = label,
                style = MaterialTheme.typography.titleSmall.copy(
                    color = if (selected) brandNavy else textPrimary,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Draws one gender option as a 48dp pill holding an icon, a label, and a trailing check when
 * selected. The label also serves as the icon's content description. Like the other pills, it
 * keeps no state and reports taps through onClick.
 */
@Composable
private fun GenderTogglePill(
    label: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unselected pills use the muted surface rather than white, so both options read as one toggle
    // group inside the white name card.
    Surface(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        shape = RoundedCornerShape(24.dp),
        color = if (selected) accentSaffronSoft else surfaceMuted,
        border = BorderStroke(
            width = if (selected) 1.8.dp else 1.dp,
            color = if (selected) brandNavy else borderHairline,
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(18.dp),
                tint = if (selected) accentSaffron else textMuted,
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = label,
                style = MaterialTheme.typography.titleSmall.copy(
                    color = if (selected) brandNavy else textPrimary,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                ),
                maxLines = 1,
            )
            // The trailing check and its spacer appear only for the selected pill, and its
            // description repeats the label, for example "Selected Boy".
            if (selected) {
                Spacer(modifier = Modifier.width(6.dp))
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "Selected $label",
                    modifier = Modifier.size(15.dp),
                    tint = brandNavy,
                )
            }
        }
    }
}
