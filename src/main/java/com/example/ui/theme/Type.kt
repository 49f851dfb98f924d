/*
 * Defines the app's bundled font families, a Material 3 Typography whose thirteen set styles all
 * use Plus Jakarta Sans, and two helpers keyed on SubjectScript. Each family lists one font
 * resource several times, once per weight, so a style's fontWeight picks the entry; a weight a
 * family does not declare, such as SemiBold on the Devanagari, Urdu or mono families, is matched
 * by Compose to one of the declared weights. Typography styles left out here, such as
 * displayLarge, keep Material's defaults. No style switches font by script, so non-Latin text
 * needs the family from fontFamilyForScript applied on top of a style.
 */
package com.example.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.data.SubjectScript

/**
 * Plus Jakarta Sans — primary brand face.
 * Used for Latin-script text.
 */
val PlusJakartaSansFamily = FontFamily(
    Font(R.font.plus_jakarta_sans, FontWeight.Normal),
    Font(R.font.plus_jakarta_sans, FontWeight.Medium),
    Font(R.font.plus_jakarta_sans, FontWeight.SemiBold),
    Font(R.font.plus_jakarta_sans, FontWeight.Bold),
)

/**
 * Noto Sans Devanagari — Devanagari script.
 */
val NotoDevanagariFamily = FontFamily(
    Font(R.font.noto_sans_devanagari, FontWeight.Normal),
    Font(R.font.noto_sans_devanagari, FontWeight.Medium),
    Font(R.font.noto_sans_devanagari, FontWeight.Bold),
)

/**
 * Noto Naskh Arabic — Urdu RTL script.
 */
val NotoUrduFamily = FontFamily(
    Font(R.font.noto_naskh_arabic, FontWeight.Normal),
    Font(R.font.noto_naskh_arabic, FontWeight.Medium),
    Font(R.font.noto_naskh_arabic, FontWeight.Bold),
)

/**
 * JetBrains Mono — monospace face.
 */
val JetBrainsMonoFamily = FontFamily(
    Font(R.font.jetbrains_mono, FontWeight.Normal),
    Font(R.font.jetbrains_mono, FontWeight.Medium),
    Font(R.font.jetbrains_mono, FontWeight.Bold),
)
/**
 * Exposes the same FontFamily instance under a camelCase name. Without the JvmName both top-level
 * properties would compile to a getter named getJetBrainsMonoFamily in the same file class, a JVM
 * signature clash that stops the build.
 */
@get:JvmName("jetBrainsMonoFamily") val jetBrainsMonoFamily = JetBrainsMonoFamily

// ---------------------------------------------------------------------------
// Material 3 Typography mapping — Plus Jakarta Sans primary
// ---------------------------------------------------------------------------
val ShikharTypography = Typography(

    /* Display */
    displaySmall = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Bold,
        fontSize    = 30.sp,
        lineHeight  = 36.sp,
        letterSpacing = (-0.5).sp,
    ),

    /* Headline */
    headlineLarge = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Bold,
        fontSize    = 26.sp,
        lineHeight  = 32.sp,
        letterSpacing = (-0.3).sp,
    ),
    headlineMedium = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Bold,
        fontSize    = 22.sp,
        lineHeight  = 28.sp,
        letterSpacing = (-0.2).sp,
    ),
    headlineSmall = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Bold,
        fontSize    = 19.sp,
        lineHeight  = 25.sp,
    ),

    /* Title */
    titleLarge = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Bold,
        fontSize    = 18.sp,
        lineHeight  = 24.sp,
    ),
    titleMedium = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 16.sp,
        lineHeight  = 22.sp,
    ),
    titleSmall = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 14.sp,
        lineHeight  = 20.sp,
    ),

    /* Body */
    bodyLarge = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Normal,
        fontSize    = 15.sp,
        lineHeight  = 22.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Normal,
        fontSize    = 14.sp,
        lineHeight  = 20.sp,
    ),
    bodySmall = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Normal,
        fontSize    = 12.sp,
        lineHeight  = 17.sp,
    ),

    /* Label */
    labelLarge = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 14.sp,
        lineHeight  = 18.sp,
    ),
    labelMedium = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.SemiBold,
        fontSize    = 12.sp,
        lineHeight  = 16.sp,
    ),
    labelSmall = TextStyle(
        fontFamily  = PlusJakartaSansFamily,
        fontWeight  = FontWeight.Medium,
        fontSize    = 11.sp,
        lineHeight  = 14.sp,
    ),
)

// ---------------------------------------------------------------------------
// Script-aware font family + letter spacing helpers
// ---------------------------------------------------------------------------

/**
 * Returns the [FontFamily] to use for a given subject script.
 *
 *  - [SubjectScript.LATIN]      -> Plus Jakarta Sans
 *  - [SubjectScript.DEVANAGARI] -> Noto Sans Devanagari
 *  - [SubjectScript.URDU_RTL]  -> Noto Naskh Arabic
 */
fun fontFamilyForScript(script: SubjectScript): FontFamily = when (script) {
    // The when has no else branch, so it must cover every SubjectScript constant; adding a script
    // makes this expression fail to compile until it is given a family here.
    SubjectScript.LATIN      -> PlusJakartaSansFamily
    SubjectScript.DEVANAGARI -> NotoDevanagariFamily
    // Only the glyph face changes for URDU_RTL; this function sets no text direction, so
    // right-to-left layout is not decided here.
    SubjectScript.URDU_RTL   -> NotoUrduFamily
}

/**
 * Returns the letter spacing for a given script.
 */
fun letterSpacingForScript(script: SubjectScript): TextUnit = when (script) {
    // Every script maps to an explicit 0.sp rather than TextUnit.Unspecified, so merging the
    // result into a style replaces that style's own spacing: displaySmall's -0.5.sp, for example,
    // becomes 0.sp.
    SubjectScript.LATIN      -> 0.sp
    SubjectScript.DEVANAGARI -> 0.sp
    SubjectScript.URDU_RTL   -> 0.sp
}
