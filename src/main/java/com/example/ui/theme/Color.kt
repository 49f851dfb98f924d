package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/** App background canvas */
val CanvasOffWhite = Color(0xFFF8F9FB)

/** Primary surface */
val SurfaceWhite = Color(0xFFFFFFFF)

/** Secondary surface */
val SurfaceMuted = Color(0xFFF1F5F9)

/** Hairline separators / outlines */
val BorderHairline = Color(0xFFE2E8F0)

/* ---------------------------------------------------------------------------
 *  Brand palette
 * --------------------------------------------------------------------------- */

/** Deep navy — primary brand colour */
val BrandNavy = Color(0xFF1A2B4C)

/** Deeper navy */
val BrandNavyDeep = Color(0xFF13203A)

/** Soft navy tint — primary container */
val BrandNavySoft = Color(0xFFEBF0F7)

/** Saffron accent — secondary brand colour */
val AccentSaffron = Color(0xFFE86F1A)

/** Warm saffron */
val AccentSaffronWarm = Color(0xFFF59E0B)

/** Bright gold highlight on navy */
val goldAccentBright = Color(0xFFFBBF24)

/** Saffron soft fill */
val AccentSaffronSoft = Color(0xFFFFF4EC)

/** Saffron border tint */
val AccentSaffronBorder = Color(0xFFF3B786)

/** Emerald green — success */
val SuccessEmerald = Color(0xFF15803D)

/** Success tint fill */
val SuccessTint = Color(0xFFECFDF5)

/** Success border */
val SuccessBorder = Color(0xFF86EFAC)

/** Warning amber */
val WarningAmberBg = Color(0xFFFEF3C7)
/**
 * Paired with WarningAmberBg above. Every value here is 0xAARRGGBB with alpha FF, so all colours
 * are fully opaque.
 */
val WarningAmberText = Color(0xFFB45309)

/** Locked pill */
val LockedPillBg = Color(0xFFFFF7ED)
/**
 * Text colour paired with LockedPillBg; change the two together.
 */
val LockedPillText = Color(0xFFC2410C)

/** Amber soft border */
val AmberSoftBorder = Color(0xFFFDBA74)

/** Error red */
val ErrorRed = Color(0xFFDC2626)
/**
 * ErrorRedTint and ErrorRedBorder fall under the ErrorRed comment; the theme uses ErrorRed and
 * ErrorRedTint for error and errorContainer.
 */
val ErrorRedTint = Color(0xFFFEF2F2)
val ErrorRedBorder = Color(0xFFFCA5A5)

/** Body / primary text */
val TextPrimary = Color(0xFF111827)

/** Secondary text / labels */
val TextMuted = Color(0xFF4B5563)

/** Subtle text */
val TextSubtle = Color(0xFF6B7280)

/* ---------------------------------------------------------------------------
 *  Soft fills
 * --------------------------------------------------------------------------- */

val CreamAnswerBg = Color(0xFFFEF9EC)
val CreamFormulaBg = Color(0xFFFAF3E0)
val CreamWarmBorder = Color(0xFFF3E2BE)

/* ---------------------------------------------------------------------------
 *  Subject badge pairs — (bg, fg)
 * --------------------------------------------------------------------------- */

/** Physics — indigo */
val PhysicsBadgeBg = Color(0xFFE0E7FF)
/**
 * Each subject badge is a Bg/Fg pair with Fg drawn over Bg, so edit both together to keep the text
 * readable.
 */
val PhysicsBadgeFg = Color(0xFF3730A3)

/** Chemistry — green */
val ChemistryBadgeBg = Color(0xFFDCFCE7)
val ChemistryBadgeFg = Color(0xFF166534)

/** Mathematics — blue */
val MathBadgeBg = Color(0xFFDBEAFE)
val MathBadgeFg = Color(0xFF1E40AF)

/** Biology — emerald */
val BiologyBadgeBg = Color(0xFFD1FAE5)
val BiologyBadgeFg = Color(0xFF065F46)

/** English — rose */
val EnglishBadgeBg = Color(0xFFFFE4E6)
val EnglishBadgeFg = Color(0xFF9F1239)

/** Hindi — amber */
val HindiBadgeBg = Color(0xFFFEF3C7)
/**
 * HindiBadgeBg holds the same value as WarningAmberBg but is a separate constant; changing one
 * leaves the other as it is.
 */
val HindiBadgeFg = Color(0xFF92400E)

/** Urdu — teal */
val UrduBadgeBg = Color(0xFFCCFBF1)
val UrduBadgeFg = Color(0xFF115E59)

/** Sanskrit — orange */
val SanskritBadgeBg = Color(0xFFFFEDD5)
val SanskritBadgeFg = Color(0xFF9A3412)

/* camelCase names the screens import; JvmName keeps their getters apart from the PascalCase ones */
@get:JvmName("accentSaffron") val accentSaffron = AccentSaffron
@get:JvmName("accentSaffronSoft") val accentSaffronSoft = AccentSaffronSoft
@get:JvmName("accentSaffronWarm") val accentSaffronWarm = AccentSaffronWarm
@get:JvmName("biologyBadgeBg") val biologyBadgeBg = BiologyBadgeBg
@get:JvmName("biologyBadgeFg") val biologyBadgeFg = BiologyBadgeFg
@get:JvmName("borderHairline") val borderHairline = BorderHairline
@get:JvmName("brandNavy") val brandNavy = BrandNavy
@get:JvmName("brandNavySoft") val brandNavySoft = BrandNavySoft
@get:JvmName("canvasOffWhite") val canvasOffWhite = CanvasOffWhite
@get:JvmName("chemistryBadgeBg") val chemistryBadgeBg = ChemistryBadgeBg
@get:JvmName("chemistryBadgeFg") val chemistryBadgeFg = ChemistryBadgeFg
@get:JvmName("creamAnswerBg") val creamAnswerBg = CreamAnswerBg
@get:JvmName("creamWarmBorder") val creamWarmBorder = CreamWarmBorder
@get:JvmName("englishBadgeBg") val englishBadgeBg = EnglishBadgeBg
@get:JvmName("englishBadgeFg") val englishBadgeFg = EnglishBadgeFg
@get:JvmName("errorRed") val errorRed = ErrorRed
@get:JvmName("errorRedBorder") val errorRedBorder = ErrorRedBorder
@get:JvmName("errorRedTint") val errorRedTint = ErrorRedTint
@get:JvmName("hindiBadgeBg") val hindiBadgeBg = HindiBadgeBg
@get:JvmName("hindiBadgeFg") val hindiBadgeFg = HindiBadgeFg
@get:JvmName("mathBadgeBg") val mathBadgeBg = MathBadgeBg
@get:JvmName("mathBadgeFg") val mathBadgeFg = MathBadgeFg
@get:JvmName("physicsBadgeBg") val physicsBadgeBg = PhysicsBadgeBg
@get:JvmName("physicsBadgeFg") val physicsBadgeFg = PhysicsBadgeFg
@get:JvmName("sanskritBadgeBg") val sanskritBadgeBg = SanskritBadgeBg
@get:JvmName("sanskritBadgeFg") val sanskritBadgeFg = SanskritBadgeFg
@get:JvmName("successBorder") val successBorder = SuccessBorder
@get:JvmName("successEmerald") val successEmerald = SuccessEmerald
@get:JvmName("successTint") val successTint = SuccessTint
@get:JvmName("surfaceMuted") val surfaceMuted = SurfaceMuted
@get:JvmName("surfaceWhite") val surfaceWhite = SurfaceWhite
@get:JvmName("textMuted") val textMuted = TextMuted
@get:JvmName("textPrimary") val textPrimary = TextPrimary
@get:JvmName("urduBadgeBg") val urduBadgeBg = UrduBadgeBg
@get:JvmName("urduBadgeFg") val urduBadgeFg = UrduBadgeFg
@get:JvmName("warningAmberBg") val warningAmberBg = WarningAmberBg
@get:JvmName("warningAmberText") val warningAmberText = WarningAmberText
