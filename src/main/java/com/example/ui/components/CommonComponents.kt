/*
 * Shared Compose building blocks for screens: bordered cards, status pills, subject icon badges,
 * layout-direction containers, a two-colour header title, and renderers for text that mixes Urdu
 * with Latin-script lines. For mixed text, UrduMixedTextBlock passes raw text to
 * splitMixedUrduParagraphs, which groups lines into runs using the isHinglishLtrLine test. Each
 * run is drawn under its own LocalLayoutDirection after formatBoldMarkers turns paired ** markers
 * into bold spans. UrduObjectiveExplanationText instead splits once on a spaced em dash and picks
 * a direction for each half. No state is shared between calls; every function derives its output
 * from its arguments alone.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoStories
import androidx.compose.material.icons.rounded.Biotech
import androidx.compose.material.icons.rounded.Calculate
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SubjectId
import com.example.data.SubjectScript
import com.example.ui.theme.BorderHairline
import com.example.ui.theme.SuccessEmerald
import com.example.ui.theme.SuccessTint
import com.example.ui.theme.SurfaceWhite

@Composable
fun EditorialCard(
    modifier: Modifier = Modifier,
    containerColor: Color = SurfaceWhite,
    borderColor: Color = BorderHairline,
    borderWidth: Dp = 1.dp,
    cornerRadius: Dp = 18.dp,
    elevation: Dp = 1.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    val borderStroke = BorderStroke(borderWidth, borderColor)

    // The clickable Surface overload is used only when onClick is non-null, so cards without a
    // handler get no click semantics or ripple. Both branches wrap content in a Column, which
    // gives callers a ColumnScope.
    if (onClick != null) {
        // A tonal elevation of zero stops Material 3 from tinting containerColor. Depth comes only
        // from the shadow, sized by elevation.
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = borderStroke,
            tonalElevation = 0.dp,
            shadowElevation = elevation,
            content = { Column(content = content) },
        )
    } else {
        Surface(
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = borderStroke,
            tonalElevation = 0.dp,
            shadowElevation = elevation,
            content = { Column(content = content) },
        )
    }
}

@Composable
fun OfflineStatusPill(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = SuccessTint,
        border = BorderStroke(1.dp, SuccessEmerald.copy(alpha = 0.22f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                imageVector = Icons.Rounded.CloudDone,
                contentDescription = "Offline-ready",
                tint = SuccessEmerald,
                modifier = Modifier.size(16.dp),
            )
            Text(
                text = "Offline-ready",
                style = MaterialTheme.typography.labelMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.2.sp,
                ),
            )
        }
    }
}

@Composable
fun ScriptAwareContainer(
    script: SubjectScript,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Only URDU_RTL switches to right-to-left. Every other script value lays out left-to-right.
    val direction = if (script == SubjectScript.URDU_RTL) LayoutDirection.Rtl else LayoutDirection.Ltr
    CompositionLocalProvider(LocalLayoutDirection provides direction) {
        // Filling the width lets start alignment inside content land on the right edge under Rtl,
        // instead of hugging a narrow box.
        Box(modifier = modifier.fillMaxWidth()) { content() }
    }
}

/**
 * This when has no else branch, so each SubjectId value needs its own entry here. HINDI and
 * SANSKRIT both map to the same icon.
 */
fun iconForSubject(subjectId: SubjectId): ImageVector = when (subjectId) {
    SubjectId.PHYSICS -> Icons.Rounded.WbSunny
    SubjectId.CHEMISTRY -> Icons.Rounded.Science
    SubjectId.MATHEMATICS -> Icons.Rounded.Calculate
    SubjectId.BIOLOGY -> Icons.Rounded.Biotech
    SubjectId.ENGLISH -> Icons.Rounded.AutoStories
    SubjectId.HINDI -> Icons.Rounded.MenuBook
    SubjectId.URDU -> Icons.Rounded.Translate
    SubjectId.SANSKRIT -> Icons.Rounded.MenuBook
}

@Composable
fun SubjectIconBadge(
    subjectId: SubjectId,
    size: Dp = 44.dp,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(12.dp))
            .background(subjectId.badgeBg),
        contentAlignment = Alignment.Center,
    ) {
        // The icon scales with the badge. At the default 44.dp it is 44 × 0.54 = 23.76.dp, centred
        // on the clipped rounded background.
        Icon(
            imageVector = iconForSubject(subjectId),
            contentDescription = subjectId.title,
            tint = subjectId.badgeFg,
            modifier = Modifier.size(size * 0.54f),
        )
    }
}

@Composable
fun SmallStatusPill(
    text: String,
    containerColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = containerColor,
    ) {
        // Text is capped to one line and ellipsized, so a long label cannot make the pill taller.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                color = contentColor,
                fontWeight = FontWeight.Bold,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun UrduMixedTextBlock(
    text: String,
    urduStyle: TextStyle,
    ltrStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    // Each segment is a text run plus a flag that is true for left-to-right. The runs keep their
    // order from the input.
    val segments = splitMixedUrduParagraphs(text)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each segment gets its own direction provider, so RTL and LTR paragraphs align to
        // opposite edges within one column.
        segments.forEach { (segment, isLtr) ->
            CompositionLocalProvider(
                LocalLayoutDirection provides if (isLtr) LayoutDirection.Ltr else LayoutDirection.Rtl,
            ) {
                Text(
                    text = formatBoldMarkers(segment),
                    style = if (isLtr) ltrStyle else urduStyle,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** Urdu explanation with long Hinglish line on its own LTR row. */
@Composable
fun UrduObjectiveExplanationText(
    explanation: String,
    urduStyle: TextStyle,
    ltrStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    // With limit 2 only the first separator splits. For example, "A — B — C" gives ["A", "B — C"].
    // Text without the separator yields one part, which leaves hinglishPart empty.
    val parts = explanation.split(" \u2014 ", limit = 2)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        val urduPart = parts.firstOrNull().orEmpty().trim()
        if (urduPart.isNotEmpty()) {
            // The first half is also tested, so a Latin-script first half is drawn LTR in
            // ltrStyle.
            val urduRtl = !isHinglishLtrLine(urduPart)
            CompositionLocalProvider(
                LocalLayoutDirection provides if (urduRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
            ) {
                Text(
                    text = urduPart,
                    style = if (urduRtl) urduStyle else ltrStyle,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        val hinglishPart = parts.getOrNull(1)?.trim() ?: ""
        if (hinglishPart.isNotEmpty()) {
            // Strips a fixed label prefix, written in two spacings, before the direction test.
            val hinglishBody = hinglishPart
                .removePrefix("\u06cc\u0627\u062f \u0631\u06a9\u06be\u06cc\u06ba:")
                .removePrefix("\u06cc\u0627\u062f \u0631\u06a9\u06be\u06cc\u06ba :")
                .trim()
            // hinglishPart is already trimmed, so the length can only change when one of the
            // prefixes was removed.
            val hadRememberPrefix = hinglishBody.length != hinglishPart.length
            val hinglishBodyRtl = !isHinglishLtrLine(hinglishBody)
            if (!hinglishBodyRtl) {
                // When a prefix was removed, a Latin "Samajh:" label replaces it so the LTR line
                // still starts with a label.
                val ltrLabel = if (hadRememberPrefix) "Samajh: $hinglishBody" else hinglishBody
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        text = ltrLabel,
                        style = ltrStyle,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            } else {
                // The RTL branch shows the untouched hinglishPart, prefix included, in urduStyle.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Text(
                        text = hinglishPart,
                        style = urduStyle,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

/**
 * Consecutive non-blank lines with the same direction are merged into one segment, and a change of
 * direction starts a new one. Blank lines never split a run. For example, "v = u + at", "", then
 * an Arabic-script line produces ("v = u + at", true) followed by the Arabic line with false.
 */
private fun splitMixedUrduParagraphs(raw: String): List<Pair<String, Boolean>> {
    val result = mutableListOf<Pair<String, Boolean>>()
    var currentIsLtr: Boolean? = null
    val buffer = StringBuilder()
    // Emits the buffered run only if it is non-empty after trimming and has a direction. It then
    // resets both values, so the next line starts a fresh run.
    fun flush() {
        val value = buffer.toString().trim()
        if (value.isNotEmpty() && currentIsLtr != null) {
            result += value to currentIsLtr!!
        }
        buffer.clear()
        currentIsLtr = null
    }

    raw.lines().forEach { rawLine ->
        val line = rawLine.trim()
        if (line.isEmpty()) {
            // A blank line inside a run adds a newline. The next same-direction line adds another,
            // so the blank line survives as a paragraph gap. Trailing gaps are trimmed away in
            // flush.
            if (buffer.isNotEmpty()) buffer.append('\n')
            return@forEach
        }
        val lineIsLtr = isHinglishLtrLine(line)
        if (currentIsLtr == null) {
            currentIsLtr = lineIsLtr
            buffer.append(line)
        } else if (lineIsLtr == currentIsLtr) {
            buffer.append('\n').append(line)
        } else {
            flush()
            currentIsLtr = lineIsLtr
            buffer.append(line)
        }
    }
    // The final run has no following line to trigger a flush, so it is emitted here.
    flush()
    return result
}

/** A line is LTR Hinglish when it has a known label prefix or is mostly Latin rather than Arabic script. */
private fun isHinglishLtrLine(line: String): Boolean {
    // Leading asterisks, spaces and parentheses are skipped only for the label check, so
    // "**Note:** ..." still matches. The letter count below uses the full line.
    val stripped = line.trimStart('*', ' ', '(')
    if (stripped.startsWith("Samajh:", ignoreCase = true) ||
        stripped.startsWith("Hinglish:", ignoreCase = true) ||
        stripped.startsWith("Note:", ignoreCase = true)
    ) return true
    var latin = 0
    var arabic = 0
    for (ch in line) {
        when (ch) {
            in 'A'..'Z', in 'a'..'z' -> latin++
            in '\u0600'..'\u06FF', in '\u0750'..'\u077F' -> arabic++
        }
    }
    // At least three Latin letters are needed, and ties go to LTR. "v = u + at" has 4 Latin
    // letters and 0 Arabic, so it is LTR. "x = 5" has only 1, so it is treated as RTL.
    return latin >= 3 && latin >= arabic
}

/** Renders text between paired `**` markers in bold; an unpaired marker is kept as plain text. */
private fun formatBoldMarkers(raw: String): AnnotatedString {
    // Text without any marker skips the builder and comes back as a plain AnnotatedString.
    if (!raw.contains("**")) return AnnotatedString(raw)
    return buildAnnotatedString {
        var index = 0
        while (index < raw.length) {
            // Each pass copies any plain text before the next opening marker, then bolds up to the
            // matching close. "a **b** c **d" gives "a ", bold "b", then " c **d" as literal text
            // because its marker has no close.
            val open = raw.indexOf("**", index)
            if (open == -1) {
                append(raw.substring(index))
                break
            }
            val close = raw.indexOf("**", open + 2)
            if (close == -1) {
                append(raw.substring(index))
                break
            }
            if (open > index) append(raw.substring(index, open))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                // Adjacent markers such as "****" produce an empty bold span, and the markers
                // themselves are dropped.
                append(raw.substring(open + 2, close))
            }
            index = close + 2
        }
    }
}

@Composable
fun BrandHeaderTitle(modifier: Modifier = Modifier) {
    // Draws a 24.dp mark, an 8.dp gap, then two adjacent title texts. The first uses the theme's
    // primary colour in bold, and the second uses the secondary colour in extra-bold.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShikharBrandMark(size = 24.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Shikhar ",
            style = MaterialTheme.typography.titleMedium.copy(
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            ),
        )
        Text(
            text = "12",
            style = MaterialTheme.typography.titleMedium.copy(
                color = MaterialTheme.colorScheme.secondary,
                fontWeight = FontWeight.ExtraBold,
            ),
        )
    }
}
